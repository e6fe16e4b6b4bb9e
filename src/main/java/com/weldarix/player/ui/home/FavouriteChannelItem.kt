/*
 * Draws the favourite channel card at a given list index, pairing the channel with a program found
 * via programOf in the shared programs state, and a click that plays it.
 */
package com.weldarix.player.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.weldarix.player.domain.Channel
import com.weldarix.player.domain.GroupKey
import com.weldarix.player.domain.Program

internal class FavouriteChannelItem(
    private val items: List<Channel>,
    private val now: Long,
    private val onPlay: (Channel, GroupKey) -> Unit,
    private val programs: State<Map<String, Program>>,
) {

    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val ch = items[index]
        val prog = programOf(programs, ch)
        // Keyed on onPlay and the channel, so the card keeps one click object across
        // recompositions.
        val onClick = remember(onPlay, ch) { PlayFavouriteAction(onPlay, ch) }
        ChannelCard(
            channel = ch,
            program = prog,
            nowMs = now,
            onClick = onClick,
        )
    }
}
