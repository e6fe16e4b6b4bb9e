/*
 * Carries one validated XMLTV programme from the parser to its sinks.
 */
package com.weldarix.player.data.parser

/**
 * Times are epoch milliseconds, and the parser only builds rows whose stop is after start.
 */
data class XmltvProgramme(
    val channel: String,
    val start: Long,
    val stop: Long,
    val title: String,
    val description: String?,
)
