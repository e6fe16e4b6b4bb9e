/*
 * Adds one lazy-list item holding a shelf of recently watched channel tiles. Each tile shows its
 * current program's title and progress at [now], and tapping it plays the channel in the
 * all-channels group.
 */
package com.weldarix.player.ui.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.State
import com.weldarix.player.domain.Channel
import com.weldarix.player.domain.GroupKey
import com.weldarix.player.domain.Program

/** "Recently watched channels" shelf, keyed by channel id. */
fun LazyListScope.recentsShelfItem(
    recents: List<Channel>,
    viewModel: DashboardViewModel,
    programs: State<Map<String, Program>>,
    now: Long,
    onPlay: (Channel, GroupKey) -> Unit,
) {
    item {
        Shelf("Recently watched channels") {
            // Lazy-list keys must be unique, so the same channel id appearing twice in [recents]
            // would fail. A channel with no program gets an empty title and zero progress.
            items(recents, key = { it.id }) { ch ->
                ChannelTile(
                    channel = ch,
                    programTitle = programOf(programs, ch)?.title.orEmpty(),
                    logoKey = viewModel.logoKey(ch),
                    progress = programOf(programs, ch)?.progress(now) ?: 0f,
                    onClick = { onPlay(ch, GroupKey.All) },
                )
            }
        }
    }
}
