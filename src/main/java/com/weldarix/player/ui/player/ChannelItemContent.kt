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
    operator fun invoke(p1: LazyItemScope, index: Int) {
        // Every entry in items must be a Channel; any other entry throws ClassCastException.
        val ch = items[index] as Channel
        val id = ch.id
        // A null currentId never matches, so no row is highlighted until a channel is current.
        val z = (currentId != null && id == currentId)
        val orNull = channels.getOrNull(startIndex)
        // Only the row for the channel at startIndex gets the focus requester; an out-of-range
        // startIndex attaches it to no row.
        val focusRequester: Modifier = if (((orNull != null) && ((ch.id == orNull.id)))) {
            Modifier.focusRequester(focus)
        } else {
            Modifier
        }

        // Keyed on onSelect and ch, so the same lambda survives recomposition until either
        // changes.
        val function1: () -> Unit = remember(onSelect, ch) {
            {
                onSelect(ch)
            }
        }
        val function2: () -> Unit = remember(onSelect, ch) {
            {
                onSelect(ch)
            }
        }
        ChannelRow(
            ch,
            null,
            0L,
            function1,
            function2,
            focusRequester,
            z
        )
    }
}
