/*
 * Builds the home screen's live preview from a shared PlayerManager and a channel's now/next
 * programme list. PreviewVideo draws the manager's video surface with a status overlay, and
 * PreviewInfo works out the live and upcoming programme from a clock value. PreviewPanel and
 * PreviewStrip stack these two into an expanded or compact pane. In both panes the video card and
 * the action buttons call the same onFullScreen and onClose callbacks, so the host decides what
 * full screen and stopping actually do.
 */
package com.weldarix.player.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.weldarix.player.domain.Channel
import com.weldarix.player.domain.Program
import com.weldarix.player.player.PlayerManager
import com.weldarix.player.player.VideoSurface
import com.weldarix.player.ui.components.FocusableCard
import com.weldarix.player.ui.components.IconAction
import com.weldarix.player.ui.components.formatTime
import com.weldarix.player.ui.components.rememberNow
import com.weldarix.player.ui.player.AspectMode
import com.weldarix.player.ui.theme.AppColors

/** Preview video slot with a status label while loading or failed. Tapping it triggers [onFullScreen]. */
@Composable
fun PreviewVideo(
    manager: PlayerManager,
    onFullScreen: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Collects the player state only while the lifecycle is active, and recomposes this card
    // whenever failed or isBuffering changes.
    val playback by manager.state.collectAsStateWithLifecycle()
    FocusableCard(
        onClick = onFullScreen,
        modifier = modifier.fillMaxWidth().aspectRatio(16f / 9f),
        shape = RoundedCornerShape(10.dp),
        containerColor = Color.Black,
    ) {
        Box(
            modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(10.dp)).background(Color.Black),
        ) {
            VideoSurface(manager = manager, aspectMode = AspectMode.FIT, modifier = Modifier.fillMaxSize())
            // Failure is checked before buffering, so a stream that reports both shows the error
            // rather than "Loading…".
            val label = when {
                playback.failed -> "Can't play this channel"
                playback.isBuffering -> "Loading…"
                else -> null
            }
            // With no label, nothing is drawn over the video, so normal playback stays
            // unobstructed.
            if (label != null) {
                Text(
                    text = label,
                    style = MaterialTheme.typography.labelMedium,
                    color = AppColors.onSurface,
                    modifier = Modifier.align(Alignment.Center)
                        .background(AppColors.background.copy(alpha = 0.7f), RoundedCornerShape(6.dp))
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                )
            }
        }
    }
}

/** Channel and current/next programme info. */
@Composable
fun PreviewInfo(
    channel: Channel,
    nowNext: List<Program>,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
) {
    // The live programme, the next programme and the progress fraction are all derived from this
    // single value, so they only move when rememberNow produces a new one.
    val now = rememberNow(30_000L)
    // The first match in list order wins, so if overlapping entries both report live, the earlier
    // one in nowNext is shown.
    val live = nowNext.firstOrNull { it.isLive(now) }
    // Looks for the first entry starting at or after the live programme's end, or after now when
    // nothing is live. For example, with live 20:00–21:00, an entry starting at 21:00 qualifies
    // because of the >= comparison. The search follows list order, not start time.
    val next = nowNext.firstOrNull { it.start >= (live?.end ?: now) }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Channel number and name header
        Text(
            text = "${channel.number}  ${channel.name}",
            style = MaterialTheme.typography.titleMedium,
            color = AppColors.onSurface,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Without a live entry, the placeholder text is shown instead, but the "Next" line below
        // can still appear.
        if (live != null) {
            // Current programme title
            Text(
                text = live.title,
                style = MaterialTheme.typography.bodyLarge,
                color = AppColors.onSurface,
                maxLines = if (compact) 1 else 2,
                overflow = TextOverflow.Ellipsis,
            )
            // Time range + progress bar
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "${formatTime(live.start)} – ${formatTime(live.end)}",
                    style = MaterialTheme.typography.labelMedium,
                    color = AppColors.onSurfaceDim,
                )
                Spacer(Modifier.width(10.dp))
                // The grey track takes whatever width is left in the row after the time range and
                // spacer.
                Box(
                    modifier = Modifier.weight(1f).height(4.dp).clip(RoundedCornerShape(2.dp)).background(AppColors.surfaceRaised),
                ) {
                    // The accent bar's width is live.progress(now) times the track width, so a
                    // progress of 0.25 fills a quarter of it.
                    Box(
                        Modifier.fillMaxWidth(live.progress(now)).height(4.dp).background(AppColors.accent),
                    )
                }
            }
            val desc = live.description
            // The description is dropped in compact mode, and also when it is null, empty or only
            // whitespace.
            if (!compact && !desc.isNullOrBlank()) {
                Text(
                    text = desc,
                    style = MaterialTheme.typography.bodySmall,
                    color = AppColors.onSurfaceDim,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        } else {
            Text(
                text = "No programme information",
                style = MaterialTheme.typography.bodyMedium,
                color = AppColors.onSurfaceDim,
            )
        }
        // This line is independent of the live branch, so it shows whenever a later programme
        // exists.
        if (next != null) {
            Text(
                text = "Next  ${formatTime(next.start)}  ${next.title}",
                style = MaterialTheme.typography.labelMedium,
                color = AppColors.onSurfaceDim,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * The expanded pane: video + info + explicit "Full screen" / "Stop preview"
 * actions.
 */
@Composable
fun PreviewPanel(
    manager: PlayerManager,
    channel: Channel,
    nowNext: List<Program>,
    onFullScreen: () -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Tapping the video and pressing the Full screen button both trigger the same onFullScreen
        // callback.
        PreviewVideo(manager = manager, onFullScreen = onFullScreen)
        PreviewInfo(channel = channel, nowNext = nowNext)
        // Only this expanded pane offers an explicit full screen button; the strip relies on
        // tapping the video.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            IconAction(Icons.Filled.Fullscreen, "Full screen", onFullScreen)
            IconAction(Icons.Filled.Close, "Stop preview", onClose)
        }
    }
}

/**
 * The compressed pane: video + compact info + a close affordance only
 * (full screen is reached by tapping the video itself, not a separate button).
 */
@Composable
fun PreviewStrip(
    manager: PlayerManager,
    channel: Channel,
    nowNext: List<Program>,
    onFullScreen: () -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        PreviewVideo(manager = manager, onFullScreen = onFullScreen)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the info column the width left after the fixed 44dp close button,
            // so long titles are ellipsized instead of pushing the button off the row.
            PreviewInfo(channel = channel, nowNext = nowNext, compact = true, modifier = Modifier.weight(1f))
            Spacer(Modifier.width(8.dp))
            // The fixed size keeps the close target the same regardless of how much text the info
            // column holds.
            IconAction(Icons.Filled.Close, "Stop preview", onClose, modifier = Modifier.size(44.dp))
        }
    }
}
