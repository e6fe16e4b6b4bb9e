/*
 * Renders a horizontal row of compact episode cards, one per episode in the given list. Each card
 * shows the watch progress found for it and gets a click handler built from the view model, the
 * episode and the play callback.
 */
package com.weldarix.player.ui.vod

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

import com.weldarix.player.data.db.WatchProgressEntity
import com.weldarix.player.domain.Episode

internal class VodDetailEpisodeRow(
    private val eps: List<Episode>,
    private val progress: State<Map<String, WatchProgressEntity>>,
    private val viewModel: VodDetailViewModel,
    private val onPlay: () -> Unit,
) {

    /**
     * Being an operator extension on LazyItemScope, it can only be called inside a lazy list item,
     * where an instance is invoked like a function.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        LazyRow(
            contentPadding = PaddingValues(vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            items(
                items = eps,
                key = { e -> e.id },
            ) { e ->
                val episodeProgress = progress.value[viewModel.episodeKey(e)]
                val clickHandler =
                    remember(viewModel, e, onPlay) { episodeClickHandler(viewModel, e, onPlay) }
                EpisodeCard(
                    ep = e,
                    progress = episodeProgress,
                    compact = true,
                    onClick = clickHandler,
                )
            }
        }
    }
}
