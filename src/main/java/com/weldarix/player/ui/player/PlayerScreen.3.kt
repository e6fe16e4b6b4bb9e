package com.weldarix.player.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.weldarix.player.domain.Channel
import kotlinx.coroutines.delay

// Mini channel list: a lazy column that scrolls to and focuses the current channel.

@Composable
private fun MiniChannelList(
    channels: List<Channel>,
    currentId: Long?,
    onSelect: (Channel) -> Unit,
    onInteract: () -> Unit,
    /** Optional header shown at the top of the list. */
    title: String? = null,
) {
    val listState = rememberLazyListState()
    // Focus moves to the channel list while this panel is open, so D-pad keys scroll it.
    val focus = remember { FocusRequester() }
    // Index of the current channel, or 0 when it is not in the list.
    val startIndex = remember(channels, currentId) {
        channels.indexOfFirst { it.id == currentId }.coerceAtLeast(0)
    }
    // Black fade from nearly opaque to transparent over the video.
    val bg = Brush.horizontalGradient(listOf(Color(0xF2000000), Color(0xCC000000), Color.Transparent))
    // Insets padding comes after the background, so the gradient still reaches the screen edge
    // while rows stay clear of the start inset.
    Box(
        modifier = Modifier
            .width(420.dp)
            .fillMaxHeight()
            .background(bg)
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Start))
            .padding(start = 24.dp, top = 27.dp, end = 24.dp, bottom = 27.dp),
        contentAlignment = Alignment.TopStart
    ) {
        LazyColumn(
            modifier = Modifier
                .onPreviewKeyEvent {
                    // Every key reports activity before the rows see it. Returning false lets
                    // D-pad navigation and clicks still reach the rows.
                    onInteract()
                    false
                },
            state = listState,
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            if (title != null) {
                item(key = "title") {
                    Text(
                        title,
                        style = MaterialTheme.typography.labelLarge,
                        color = TextDim,
                        modifier = Modifier.padding(start = 8.dp, bottom = 6.dp)
                    )
                }
            }
            // Keys must be unique, so duplicate channel ids fail here. The "title" key is a String
            // and cannot clash with Long ids.
            items(items = channels, key = { it.id }) { ch ->
                PlayerListRow(
                    label = ch.displayName,
                    selected = ch.id == currentId,
                    onClick = { onSelect(ch) },
                    modifier = if (ch.id == currentId) Modifier.focusRequester(focus) else Modifier
                )
            }
        }
    }
    // Open the panel framed on the current channel, and move focus here so DPAD scrolls the list.
    LaunchedEffect(Unit) {
        // Runs once, when the panel enters composition, so later changes to channels or currentId
        // do not re-scroll. Scrolls to three rows before the current channel so it sits a few rows
        // down. For example, channel 10 scrolls to item 7. With a title, list indexes run one
        // ahead of channel indexes, so four channel rows show above.
        listState.scrollToItem((startIndex - 3).coerceAtLeast(0))
        delay(30) // short wait before requesting focus
        // With no row carrying the requester (current channel absent), requestFocus throws, and
        // runCatching swallows that.
        runCatching { focus.requestFocus() }
    }
}

/** A single row inside the mini channel list; shows a D-pad focus ring when navigated to. */
@Composable
private fun PlayerListRow(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    var focused by remember { mutableStateOf(false) }
    // Clip precedes background so the highlight is rounded. The trailing padding sits inside the
    // border and the click area.
    Text(
        label,
        style = MaterialTheme.typography.titleSmall,
        color = if (selected) Color.White else Color.White.copy(alpha = 0.8f),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(if (selected) AccentRed.copy(alpha = 0.35f) else Color.Transparent)
            .border(
                width = if (focused) 2.dp else 1.dp,
                color = when {
                    // Focus wins over selection, so the current row still shows the stronger ring
                    // when focused.
                    focused -> BorderLight.copy(alpha = 0.95f)
                    selected -> BorderLight.copy(alpha = 0.7f)
                    else -> Color.Transparent
                },
                shape = RoundedCornerShape(8.dp)
            )
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp)
    )
}
