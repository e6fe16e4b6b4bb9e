package com.weldarix.player.ui.guide

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.weldarix.player.ui.theme.AppColors
import kotlin.math.max

/**
 * Horizontal scale: a 30-minute slot is 120dp wide.
 */
private val DP_PER_MINUTE = 4f

// One programme block in the guide grid, placed by its start, end and scroll offset in minutes.
@Composable
private fun Cell(
    title: String,
    subtitle: String?,
    startMin: Float,
    endMin: Float,
    offsetMinutes: Float,
    focused: Boolean,
    live: Boolean,
) {
    // Clip cells that start before the visible window.
    val cellStart = max(startMin, offsetMinutes)
    // Width runs from the clipped start, so a programme from minute 30 to 90 with offset 60 is 30
    // minutes wide: 120dp less the 3dp gap is 117dp, at x 0.
    val cellWidth = (endMin - cellStart)
    // A programme that ended before the visible window, or whose end is not after its start, draws
    // nothing.
    if (cellWidth <= 0f) return
    val shape = RoundedCornerShape(6.dp)
    // Focus wins over live, so a focused live programme shows the focus colour.
    val bg = when {
        focused -> AppColors.Focus
        live -> AppColors.SurfaceRaised
        else -> AppColors.Surface
    }
    Box(
        modifier = Modifier
            .offset(x = (cellStart - offsetMinutes).let { DP_PER_MINUTE * it }.dp)
            .width((DP_PER_MINUTE * cellWidth).dp - 3.dp) // 3dp gap between cells
            .fillMaxHeight()
            .background(bg, shape)
            .then(if (focused) Modifier.border(2.dp, AppColors.Accent, shape) else Modifier)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleSmall,
                color = if (focused) AppColors.OnFocus else AppColors.OnSurface,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            if (subtitle != null) {
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.labelSmall,
                    color = if (focused) AppColors.OnFocus.copy(alpha = .7f) else AppColors.OnSurfaceDim,
                    maxLines = 1,
                )
            }
        }
    }
}
