package com.weldarix.player.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material.icons.filled.Audiotrack
import androidx.compose.material.icons.filled.ClosedCaption
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.PictureInPictureAlt
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.weldarix.player.cast.CastButton
import com.weldarix.player.domain.Channel
import com.weldarix.player.domain.Program
import com.weldarix.player.player.PlaybackState
import com.weldarix.player.ui.components.ChannelLogo
import com.weldarix.player.ui.components.ProgressBar
import com.weldarix.player.ui.components.TvButton
import com.weldarix.player.ui.components.formatTime
import com.weldarix.player.ui.theme.AppColors

/**
 * Bottom overlay with channel, now/next schedule, clock and, when showActions is set, the action
 * buttons and key hints.
 */
@Composable
private fun InfoBar(
    channel: Channel?,
    title: String?,
    nowNext: List<Program>,
    now: Long,
    playback: PlaybackState,
    aspect: AspectMode,
    showActions: Boolean,
    firstActionFocus: FocusRequester,
    onAudio: () -> Unit,
    onSubtitles: () -> Unit,
    onAspect: () -> Unit,
    onLastChannel: () -> Unit,
    onRecent: () -> Unit = {},
    onPip: (() -> Unit)? = null,
    castUrl: String? = null,
    castTitle: String? = null,
    onCastStarted: () -> Unit = {},
    touch: Boolean = false,
    onChannels: () -> Unit = {},
    onPrev: () -> Unit = {},
    onNext: () -> Unit = {},
) {
    // Takes the first live entry in list order, so overlapping entries resolve to whichever comes
    // first.
    val current = nowNext.firstOrNull { it.isLive(now) }
    // When nothing is live, the next programme is the first in list order starting at or after
    // now; otherwise it is the first starting at or after the live one's end. Both picks depend on
    // the order of nowNext.
    val next = nowNext.firstOrNull { it.start >= (current?.end ?: now) }
    // The background is applied before the inset padding, so the gradient also fills the
    // system-bar and cutout area.
    Column(
        modifier = Modifier.fillMaxWidth()
            .background(Brush.verticalGradient(listOf(Color.Transparent, Color(0xE6000000),
                                                      Color(0xF2000000))))
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Horizontal + WindowInsetsSides.Bottom))
            .padding(start = if (touch) 24.dp else 48.dp, top = 48.dp,
                     end = if (touch) 24.dp else 48.dp, bottom = if (touch) 16.dp else 27.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            channel?.let {
                ChannelLogo(it, size = 56.dp)
                Spacer(Modifier.width(20.dp))
            }
            Column(Modifier.weight(1f)) {
                Text(
                    text = channel?.let { "${it.number}  ${it.name}" } ?: (title ?: ""),
                    style = MaterialTheme.typography.headlineSmall, color = Color.White,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                if (current != null) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("${formatTime(current.start)} – ${formatTime(current.end)}",
                            style = MaterialTheme.typography.bodyMedium, color = AppColors.onSurfaceDim)
                        Spacer(Modifier.width(12.dp))
                        Text(current.title, maxLines = 1, overflow = TextOverflow.Ellipsis,
                            style = MaterialTheme.typography.titleMedium, color = Color.White)
                    }
                    // The progress bar spans half the info column's width.
                    ProgressBar(current.progress(now),
                        Modifier.fillMaxWidth(0.5f).padding(top = 6.dp))
                } else if (channel != null) {
                    Text("No programme information",
                        style = MaterialTheme.typography.bodyMedium, color = AppColors.onSurfaceDim)
                }
                next?.let {
                    Text("Next  ${formatTime(it.start)}  ${it.title}",
                        style = MaterialTheme.typography.bodyMedium, color = AppColors.onSurfaceDim,
                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(top = 4.dp))
                }
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(formatTime(now), style = MaterialTheme.typography.headlineSmall, color = Color.White)
                // Hidden until the playback state reports a video format.
                playback.videoFormat?.let {
                    Text(it, style = MaterialTheme.typography.labelMedium, color = AppColors.onSurfaceDim)
                }
            }
        }
        if (showActions) {
            Spacer(Modifier.height(16.dp))
            // Scrolls horizontally so the extra touch buttons do not clip the row on narrow
            // screens.
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Touch-only navigation (D-pad covers these on TV)
                if (touch) {
                    TvButton("Prev", onPrev, icon = Icons.Filled.KeyboardArrowDown)
                    TvButton("Next", onNext, icon = Icons.Filled.KeyboardArrowUp)
                    TvButton("Channels", onChannels, icon = Icons.AutoMirrored.Filled.List)
                }
                // The focus requester sits on Audio rather than the first button, so in touch mode
                // Prev, Next and Channels come before the focused button.
                TvButton("Audio", onAudio, icon = Icons.Filled.Audiotrack,
                    modifier = Modifier.focusRequester(firstActionFocus))
                TvButton("Subtitles", onSubtitles, icon = Icons.Filled.ClosedCaption)
                // Only the label's first word is shown; a label with no space is shown whole.
                TvButton("Aspect: ${aspect.label.substringBefore(' ')}", onAspect, icon = Icons.Filled.AspectRatio)
                TvButton("Last channel", onLastChannel, icon = Icons.Filled.SwapHoriz)
                TvButton("Recent", onRecent, icon = Icons.Filled.History)
                // Shown only when a picture-in-picture handler is passed.
                onPip?.let { TvButton("Mini player", it, icon = Icons.Filled.PictureInPictureAlt) }
                CastButton(castUrl, castTitle, castAvailable = true, onCastStarted = onCastStarted)
            }
            Text(
                text = if (touch) "Swipe up/down: change channel   Double-tap: channel list   Back: exit"
                else "Up/Down: change channel   0-9: channel number   L: last channel   R: recent   P: mini player   Esc: hide",
                style = MaterialTheme.typography.labelSmall, color = AppColors.onSurfaceDim,
                modifier = Modifier.padding(top = 10.dp),
            )
        }
    }
}
