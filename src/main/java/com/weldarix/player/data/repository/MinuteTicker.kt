package com.weldarix.player.data.repository

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow

/** Emits the current absolute time immediately, then on every minute boundary (+50ms). */
internal fun minuteTicker() = flow {
    while (true) {
        val now = System.currentTimeMillis()
        emit(now)
        // If now % 60_000 is 59_990, this waits 60ms, just past the boundary.
        delay(60_000 - (now % 60_000) + 50)
    }
}
