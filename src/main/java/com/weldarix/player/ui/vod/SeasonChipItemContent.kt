package com.weldarix.player.ui.vod

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.weldarix.player.ui.components.AppChip

/**
 * Item content of the season chips: the chip at index shows its season, highlighted while it is
 * the one in seasonState, and selects it on click.
 */
internal fun SeasonChipItemContent(
    seasons: List<Int>,
    viewModel: VodDetailViewModel,
    seasonState: State<Int>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val n = seasons[index]
    AppChip(selected = n == seasonState.value, onClick = { viewModel.selectSeason(n) }, label = "Season $n")
}
