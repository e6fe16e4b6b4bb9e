package com.weldarix.player.data.remote

/** A live stream of an Xtream server. */
data class XtreamStream(
    val streamId: String,
    val name: String,
    val categoryId: String?,
    val icon: String?,
    val epgChannelId: String?,
)
