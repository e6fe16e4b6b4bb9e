package com.weldarix.player.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import com.weldarix.player.compat.LocalContext
import kotlinx.coroutines.delay

/** A "now" timestamp that ticks once every [periodMs] (30 seconds by default).
 * Each tick schedules the next one for the next period boundary (offset a little so the display
 * has rolled over), so the recomposition is minimal and the clock can't drift. */
@Composable
fun rememberNow(periodMs: Long = 30_000L): Long {
    val now = remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Keyed on periodMs, so changing the period cancels this loop and starts one aligned to the
    // new period.
    LaunchedEffect(periodMs) {
        while (true) {
            now.longValue = System.currentTimeMillis()
            // With a 30 000 ms period at 65 010 ms, 65 010 % 30 000 = 5 010, so the delay is 25
            // 010 ms and the next tick lands at 90 020.
            delay(periodMs - (now.longValue % periodMs) + 20)   // 20 ms past the next period boundary
        }
    }
    return now.longValue
}

/** Formats a time-of-day honouring the device's 12/24-hour preference (e.g. "14:05" or "2:05 AM").
 * Reads it from the locale's default time format. */
@Composable
fun formatTime(millis: Long): String {
    val context = LocalContext.current
    return TimeFormat.time(context, millis)
}
