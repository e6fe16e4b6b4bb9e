package com.weldarix.player.compat

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Tracks whether the mouse is the active input and when it last moved. */
object InputTracker {
    /**
     * Compose state, so composables reading it recompose when the active input flips. Starts as
     * mouse.
     */
    var mouse: Boolean by mutableStateOf(true)

    /** Time of the last observed mouse movement (epoch ms). */
    @Volatile var lastMove: Long = System.currentTimeMillis()
}
