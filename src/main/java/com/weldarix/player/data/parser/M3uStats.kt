/*
 * Carries the counts and guide URL that M3uParser.parse returns after reading a playlist.
 */
package com.weldarix.player.data.parser

/**
 * skipped counts rejected URL lines plus EXTINF lines that never got a URL; epgUrl stays null
 * without one.
 */
data class M3uStats(val entries: Int, val skipped: Int, val epgUrl: String?)
