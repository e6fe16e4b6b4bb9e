/*
 * Renders one episode card of a lazy list by index. It casts the item to an Episode, reads its
 * watch progress from the shared map, and wires the card's click to the view model.
 */
package com.weldarix.player.ui.vod

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.weldarix.player.data.db.WatchProgressEntity
import com.weldarix.player.domain.Episode

internal class SeasonItemContent(
    private val items: List<*>,
    private val viewModel: VodDetailViewModel,
    private val onPlay: () -> Unit,
    private val progressState: State<Map<String, WatchProgressEntity?>>,
) {
    @Composable
    operator fun LazyItemScope.invoke(
        index: Int,
    ) {
        // Every entry of items must be an Episode, or this cast throws.
        val episode = items[index] as Episode
        // Reading the State value here recomposes the card when the map changes; an absent key
        // gives null progress.
        val entity = progressState.value[viewModel.episodeKey(episode)]
        // Remembered on its inputs, so the card keeps the same click lambda across recompositions;
        // onPlay runs only when playEpisode returns true.
        val onPlayAction =
            remember(viewModel, episode, onPlay) {
                {
                    if (viewModel.playEpisode(episode)) {
                        onPlay()
                    }
                }
            }

        EpisodeCard(
            ep = episode,
            progress = entity,
            false,
            modifier = Modifier.width(300.dp),
            onClick = onPlayAction,
        )
    }
}
