package com.weldarix.player.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.weldarix.player.compat.BackHandler
import com.weldarix.player.data.repository.Reminder
import com.weldarix.player.ui.theme.AppColors
import kotlinx.coroutines.delay

/**
 * Floating reminder card shown when a reminder fires. A calm, focusable toast:
 * "Starting in N min" + Watch / Dismiss. Never trapped — BACK, an explicit dismiss,
 * or a 60s auto-timeout all call [onDismiss] so the user never loses navigation;
 * focus is pulled to the primary [TvButton] shortly after it appears.
 */
@Composable
fun ReminderBanner(
    reminder: Reminder,
    onWatch: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val watchFocus = remember { FocusRequester() }
    // Back goes to onDismiss while the banner is shown.
    BackHandler(onBack = onDismiss)

    // Pull selection to the banner eagerly (keyed to the fired reminder) so it is
    // actionable the moment it appears, and time it out so a forgotten toast never
    // lingers. Both resolve through the same dismiss path.
    LaunchedEffect(reminder.key) {
        // The short wait lets the Watch button attach its FocusRequester first; requestFocus
        // throws if it is not attached, and runCatching swallows that.
        delay(100)
        runCatching { watchFocus.requestFocus() }
        // Both waits are cancelled if the banner leaves composition, so a banner that is already
        // gone never calls onDismiss; a new reminder.key restarts the full 60s.
        delay(60_000)
        onDismiss()
    }

    Row(
        modifier = modifier
            .widthIn(max = 720.dp)
            .background(AppColors.surface, RoundedCornerShape(16.dp))
            .border(1.dp, AppColors.accent.copy(alpha = 0.5f), RoundedCornerShape(16.dp))
            .padding(horizontal = 18.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            Icons.Filled.NotificationsActive,
            contentDescription = null,
            tint = AppColors.accent,
            modifier = Modifier.size(28.dp),
        )
        Spacer(Modifier.width(14.dp))
        // A weight with fill = false lets long text shrink and ellipsize without pushing the
        // buttons out, yet never stretches short text.
        Column(modifier = Modifier.weight(1f, fill = false)) {
            // Read during composition, so the label only updates when this recomposes, not on a
            // timer.
            val now = System.currentTimeMillis()
            val untilStart = reminder.start - now
            // untilStart holds milliseconds, rounded up to whole minutes: 90_000 ms gives (90_000 +
            // 59_999) / 60_000 = 2. One minute or less, or a start already past, reads "Starting
            // now".
            val label = if (untilStart > 60_000)
                "Starting in ${(untilStart + 59_999) / 60_000} min on ${reminder.channelName}"
            else "Starting now on ${reminder.channelName}"
            Text(
                label,
                style = MaterialTheme.typography.labelMedium,
                color = AppColors.onSurfaceDim,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                reminder.title,
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                color = AppColors.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Spacer(Modifier.width(14.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // This is the target of the initial focus request above.
            TvButton(
                label = "Watch",
                onClick = onWatch,
                modifier = Modifier.focusRequester(watchFocus),
                icon = Icons.Filled.PlayArrow,
                primary = true,
            )
            TvButton(label = "Dismiss", onClick = onDismiss)
        }
    }
}
