package com.weldarix.player.data.remote

/** A live category of an Xtream server. */
data class XtreamCategory(val id: String, val name: String)
