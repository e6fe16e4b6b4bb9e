/*
 * Turns horizontal drags into moves of the guide's visible time window and keeps the focused time
 * inside it; both values live in shared state objects.
 */
package com.weldarix.player.ui.guide

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableLongState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density

// Drag horizontal para navegar no tempo da grelha.
class GuideGridDragHandler(
    private val density: Density,
    private val origin: Long,
    private val maxTime: Long,
    private val visibleMs: Long,
    private val windowStart: MutableLongState,
    private val focusedTime: MutableLongState,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Each drag delta becomes minutes through density and DP_PER_MINUTE, then milliseconds,
        // and dragging right moves the window earlier. The start is clamped to
        // origin..maxTime-visibleMs, or to origin alone when the span is shorter than the window.
        // Focus is then clamped into start..start+visibleMs-1.
        detectHorizontalDragGestures(
            onHorizontalDrag = { change, dx ->
                change.consume()
                val deltaMin = (dx / density / DP_PER_MINUTE.value)
                windowStart.longValue = (windowStart.longValue - (deltaMin * 60_000).toLong())
                    .coerceIn(origin, (maxTime - visibleMs).coerceAtLeast(origin))
                focusedTime.longValue = focusedTime.longValue
                    .coerceIn(windowStart.longValue, windowStart.longValue + visibleMs - 1L)
            },
        )
    }
}
