package com.weldarix.player.data.repository

/** One playable entry parsed from an M3U body. */
data class M3uVodEntry(val name: String, val group: String, val logo: String?, val url: String)
