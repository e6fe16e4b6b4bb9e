/*
 * Renders one channel row of a lazy list. The item at the given index is cast to a Channel and
 * marked current when its id equals currentId. It receives the shared focus requester only when it
 * is the channel at startIndex in channels, and both click and long click pass it to onSelect.
 */
package com.weldarix.player.ui.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.weldarix.player.domain.Channel
import com.weldarix.player.ui.components.ChannelRow

private class ChannelItemContent(
    private val items: List<Any?>,
    private val currentId: Long?,
    private val channels: List<Channel>,
    private val startIndex: Int,
    private val focus: FocusRequester,
    private val onSelect: (Channel) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws for any item that is not a Channel, so only channel entries may be
        // routed here.
        val ch = items[index] as Channel
        val isCurrent = (currentId != null && ch.id == currentId)
        // With getOrNull, an out-of-range startIndex attaches the focus requester to no row at
        // all.
        val startChannel = channels.getOrNull(startIndex)
        val focusModifier: Modifier = if (startChannel != null && ch.id == startChannel.id) {
            Modifier.focusRequester(focus)
        } else {
            Modifier
        }

        // Keyed on onSelect and ch, so the same lambda is reused while the row recomposes for the
        // same channel.
        val onClick: () -> Unit = remember(onSelect, ch) {
            {
                onSelect(ch)
            }
        }
        val onLongClick: () -> Unit = remember(onSelect, ch) {
            {
                onSelect(ch)
            }
        }
        ChannelRow(
            ch,
            null,
            0L,
            onClick,
            onLongClick,
            focusModifier,
            isCurrent
        )
    }
}
