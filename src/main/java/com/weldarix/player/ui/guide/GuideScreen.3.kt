package com.weldarix.player.ui.guide

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.unit.dp
import com.weldarix.player.ui.components.TimeFormat
import com.weldarix.player.ui.components.formatTime
import com.weldarix.player.ui.theme.AppColors
import com.weldarix.player.ui.theme.withTextScale

// ── Timeline header ──────────────────────────────────────────────────────

@Composable
private fun TimelineHeader(
    origin: Long,
    offsetMinutes: Float,
    visibleMinutes: Int,
    windowStart: Long,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(32.dp.withTextScale()),
        verticalAlignment = Alignment.Top,
    ) {
        // Day label in the channel column
        Box(
            modifier = Modifier
                .width(channelCol())
                .fillMaxHeight(),
            contentAlignment = Alignment.CenterStart,
        ) {
            Text(
                text  = TimeFormat.day(windowStart),
                style = MaterialTheme.typography.labelLarge,
                color = AppColors.onSurfaceDim,
            )
        }

        // Time slot markers
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .clipToBounds(),
        ) {
            // Starts one slot before the slot that holds offsetMinutes, so a label scrolled partly
            // off the left edge still draws. For example, offset 75 gives slot 2, so drawing
            // starts at slot 1 (30 min).
            val firstSlot = ((offsetMinutes / 30).toInt()) - 1
            // Covers the visible slots plus the leading one and partial slots at the right edge.
            // For example, 120 visible minutes gives 7 labels.
            val count     = visibleMinutes / 30 + 3
            repeat(count) { i ->
                val slotMin = (firstSlot + i) * 30
                // When offset is under 30, firstSlot is -1; this skips the slot before origin.
                if (slotMin >= 0) {
                    // Negative for slots left of the scroll position; clipToBounds hides the
                    // overflow.
                    val x = (slotMin - offsetMinutes) * DP_PER_MINUTE
                    val ms = origin + slotMin * 60_000L
                    Text(
                        text  = formatTime(ms),
                        modifier = Modifier
                            .offset(x = (x + 6).dp)   // 6dp left padding inside the cell
                            .align(Alignment.CenterStart),
                        color = AppColors.onSurfaceDim,
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            }
        }
    }
}
