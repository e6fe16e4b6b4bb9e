/*
 * Draws a horizontal row of season chips inside a lazy list item. The remembered row content
 * registers one item per entry of series.seasons. Each item is keyed by its season number and
 * rendered by SeasonChipItemContent with the shared season state.
 */
package com.weldarix.player.ui.vod

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

import com.weldarix.player.domain.SeriesInfo

internal class VodDetailSeasonsItem(
    private val series: SeriesInfo,
    private val viewModel: VodDetailViewModel,
    private val seasonState: State<Int>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Keyed on series, viewModel and seasonState, so LazyRow gets the same content lambda
        // across recompositions until one of them changes.
        val content: LazyListScope.() -> Unit =
            remember(series, viewModel, seasonState) {
                {
                    seasonItems(
                        series = series,
                        viewModel = viewModel,
                        seasonState = seasonState,
                        lazyListScope = this,
                    )
                }
            }

        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            content = content,
        )
    }

    private fun seasonItems(
        series: SeriesInfo,
        viewModel: VodDetailViewModel,
        seasonState: State<Int>,
        lazyListScope: LazyListScope,
    ) {
        val seasons = series.seasons
        // Each season is keyed by its own number.
        val key: (Any?) -> Any = { it as Int }
        // Each season entry must be an Int, since the key function casts it. Lazy list keys must
        // be unique, so duplicate season numbers throw. Every chip gets the null content type.
        lazyListScope.items(
            count = seasons.size,
            key = SeasonKeyMapper(key, seasons),
            contentType = SeasonContentTypeMapper(SeasonContentTypeNone, seasons),
            itemContent = SeasonChipItemContent(seasons, viewModel, seasonState),
        )
    }
}
