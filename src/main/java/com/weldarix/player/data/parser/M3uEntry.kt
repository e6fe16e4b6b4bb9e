package com.weldarix.player.data.parser

/**
 * Parsed entry from an M3U playlist
 */
data class M3uEntry(
    val name: String,
    val group: String,
    val logo: String?,
    val url: String,
    val tvgId: String?,
    val tvgName: String?,
    val userAgent: String?,
    val referrer: String?
)
