/*
 * Adds one lazy-list item holding a "Recent channels" shelf with a card per channel. Each card
 * shows the program that programOf finds in the programs state, plays the channel under
 * GroupKey.Recent, and removes it through removeRecentChannel.
 */
package com.weldarix.player.ui.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import com.weldarix.player.domain.Channel
import com.weldarix.player.domain.GroupKey
import com.weldarix.player.domain.Program
import com.weldarix.player.ui.components.RemovableItem

internal fun LazyListScope.RecentChannelShelf(
    channels: List<Channel>,
    now: Long,
    programs: State<Map<String, Program>>,
    onPlay: (Channel, GroupKey) -> Unit,
    viewModel: DashboardViewModel,
) {
    item {
        Shelf("Recent channels") {
            // No key is given, so cards are identified by position. Removing a channel shifts the
            // identity of every card after it.
            items(
                count = channels.size,
                itemContent = { i ->
                    val channel = channels[i]
                    RemovableItem({ viewModel.removeRecentChannel(channel) }) { onRemove ->
                        ChannelCard(channel, programOf(programs, channel), now, onRemove) { onPlay(channel, GroupKey.Recent) }
                    }
                },
            )
        }
    }
}
