package com.weldarix.player.ui.vod

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.weldarix.player.domain.VodItem

@Composable
private fun PosterGrid(
    entries: List<GridEntry>,
    compact: Boolean,
    onOpen: (VodItem) -> Unit,
    onLongPress: (VodItem) -> Unit,
    focus: FocusRequester,
    onLeftEdge: () -> Unit,
    onRemove: ((VodItem) -> Unit)? = null,
) {
    // Remembered here so the effect below can reset the scroll position this grid uses.
    val gridState: LazyGridState = rememberLazyGridState()
    // Keyed on the first entry's key, not the whole list, so changes further down keep the scroll
    // position. An empty list gives a null key, which also counts as a change.
    val first = entries.firstOrNull()?.item?.key
    // Jump back to the top whenever the first entry changes
    LaunchedEffect(first) { gridState.scrollToItem(0) }
    val min = if (compact) 104.dp else 118.dp
    // Fits as many columns as the width allows. For example, 492dp of usable width at 104dp with
    // 14dp gaps gives 4 columns (4×104 + 3×14 = 458), since 5 would need 576.
    val columns = GridCells.Adaptive(min)
    LazyVerticalGrid(
        columns = columns,
        modifier = Modifier.fillMaxSize(),
        state = gridState,
        contentPadding = PaddingValues(
            start = 4.dp,
            top = 4.dp,
            end = 4.dp,
            bottom = 24.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        content = {
            posterGridContent(
                entries = entries,
                first = first,
                focus = focus,
                onRemove = onRemove,
                onOpen = onOpen,
                onLongPress = onLongPress,
                scope = this,
            )
        },
    )
}
