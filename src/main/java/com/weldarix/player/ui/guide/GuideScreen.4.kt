package com.weldarix.player.ui.guide

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.weldarix.player.domain.Channel
import com.weldarix.player.domain.Program
import com.weldarix.player.ui.components.ChannelLogo
import com.weldarix.player.ui.components.formatTime
import com.weldarix.player.ui.theme.AppColors
import com.weldarix.player.ui.theme.isCompact
import com.weldarix.player.ui.theme.withTextScale

// One channel's guide row: the channel cell followed by its program cells.
@Composable
fun GuideRow(
    channel: Channel,
    programs: List<Program>?,
    origin: Long,
    offsetMinutes: Float,
    visibleMinutes: Int,
    now: Long,
    focused: Boolean,
    anchor: Long,
    /** Whether this is the channel that's currently playing; drives the name's accent color. */
    playing: Boolean = false,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(ROW_HEIGHT.withTextScale())
            .padding(vertical = 2.dp),
    ) {
        // Channel cell
        Row(
            modifier = Modifier
                .width(channelCol())
                .fillMaxHeight()
                .background(if (focused) AppColors.selected else AppColors.surface, RoundedCornerShape(6.dp))
                .padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Compact layouts drop the channel number column.
            if (!isCompact()) {
                Text(
                    channel.number.toString(),
                    modifier = Modifier.width(40.dp),
                    color = AppColors.onSurfaceDim,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
            ChannelLogo(channel, size = 32.dp)
            Spacer(Modifier.width(8.dp))
            Text(
                channel.name,
                color = if (playing) AppColors.accent else AppColors.onSurface,
                style = MaterialTheme.typography.titleSmall,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }

        // Program track
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .padding(start = 4.dp)
                .clipToBounds(),
        ) {
            // Left edge of the visible window in epoch millis; offset 90.5 minutes adds 5,430,000
            // ms to origin.
            val winStart = origin + (offsetMinutes * 60_000).toLong()
            // Spans 30 minutes past the visible width, so a program starting just off the right
            // edge is already laid out; 120 visible minutes gives a 9,000,000 ms span.
            val winEnd = winStart + (visibleMinutes + 30) * 60_000L
            // Strict overlap test: a program ending exactly at winStart is dropped. Null programs
            // yield an empty list.
            val list = programs?.filter { it.end > winStart && it.start < winEnd } ?: emptyList()
            if (list.isEmpty()) {
                // No EPG data for this channel (or not loaded yet): a placeholder starting at the
                // anchor's 30-minute slot boundary, clamped forward to the window start.
                val slotStart = anchor - anchor.mod(30 * 60_000L)
                // "Loading…" shows only when programs are null and the channel has an epgId;
                // without one it shows "No information". The placeholder is visibleMinutes wide.
                Cell(
                    title = if (programs == null && channel.epgId != null) "Loading…" else "No information",
                    subtitle = null,
                    startMin = ((maxOf(slotStart, winStart) - origin) / 60_000L).toFloat(),
                    endMin = ((maxOf(slotStart, winStart) - origin) / 60_000L).toFloat() + visibleMinutes,
                    offsetMinutes = offsetMinutes,
                    focused = focused,
                    live = false,
                )
            } else {
                // Focus goes to the program whose half-open [start, end) range holds the anchor,
                // so one ending exactly at the anchor isn't focused. Offsets are cut to whole
                // minutes: 1,530,000 ms after origin becomes 25, not 25.5.
                list.forEach { program ->
                    Cell(
                        title = program.title,
                        subtitle = "${formatTime(program.start)} – ${formatTime(program.end)}",
                        startMin = ((program.start - origin) / 60_000L).toFloat(),
                        endMin = ((program.end - origin) / 60_000L).toFloat(),
                        offsetMinutes = offsetMinutes,
                        focused = focused && anchor >= program.start && anchor < program.end,
                        live = program.isLive(now),
                    )
                }
            }
        }
    }
}
