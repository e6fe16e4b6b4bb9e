package com.weldarix.player.data.repository

/** Outcome of importing one playlist. */
data class ImportResult(val channels: Int, val skipped: Int, val millis: Long)
