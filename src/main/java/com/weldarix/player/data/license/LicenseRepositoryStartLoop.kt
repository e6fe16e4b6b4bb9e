package com.weldarix.player.data.license

import kotlinx.coroutines.delay
import kotlin.math.abs

private const val RECHECK_MS = 12L * 60L * 60L * 1000L // 12 hours

/**
 * Periodic recheck for long-lived sessions: every minute the status is
 * re-evaluated locally, and once 12 h of wall-clock time have passed a
 * server check runs instead. The absolute difference is used so small
 * clock steps in either direction don't trigger a spurious server check.
 */
suspend fun LicenseRepository.startLoop() {
    // Counting starts now, so the first server check runs 12 h after launch.
    var lastCheck = System.currentTimeMillis()
    // Never returns on its own; cancelling the coroutine ends it at delay().
    while (true) {
        delay(60_000L)
        val now = System.currentTimeMillis()
        // Wall-clock time, not time since app start
        if (kotlin.math.abs(now - lastCheck) >= RECHECK_MS) {
            lastCheck = now
            check()
        } else {
            reevaluate()
        }
    }
}
