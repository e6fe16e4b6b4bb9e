package com.weldarix.player.ui.vod

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.weldarix.player.compat.Context
import com.weldarix.player.compat.Toast
import com.weldarix.player.domain.VodItem

// Back/Menu CHAIN: first close an active search, THEN step back out one layer:
// grid → category rail → the home side-menu. The grid → rail step is a guarded
// requestFocus, so a detached rail FocusRequester cannot crash the handler.
internal fun handleBack(
    vm: VodBrowserViewModel,
    onOpenMenu: () -> Unit,
    query: State<String?>,
    gridHasFocus: MutableState<Boolean>,
    categoryFocus: FocusRequester,
) {
    // An open search takes precedence, so the first Back only clears it and leaves focus where it
    // is.
    if (query.value != null) {
        vm.setQuery(null)
    } else if (gridHasFocus.value) {
        runCatching { categoryFocus.requestFocus() }
    } else {
        onOpenMenu()
    }
}

fun favLabel(wasFavorite: Boolean) =
    if (wasFavorite) "Removed from Favorites" else "Added to Favorites"

// Toggle favourite from the GRID; a small toast confirms the add/remove.
internal fun cardFavToggle(vm: VodBrowserViewModel, context: Context, item: VodItem) {
    // Read the state before toggling so the toast names what the toggle did: a favourite (true)
    // reads "Removed from Favorites".
    val fav = vm.isFavorite(item)
    vm.toggleFavorite(item)
    Toast.makeText(context, favLabel(fav), Toast.LENGTH_SHORT).show()
}

// Category row: one card per category, keyed by the category id.
internal fun LazyListScope.categoryRow(
    categories: State<List<VodCategory>>,
    vm: VodBrowserViewModel,
    selected: State<String?>,
    query: State<String?>,
) {
    items(categories.value, key = { it.id }) { c ->
        CategoryCard(
            c = c,
            selected = c.id == selected.value,
            onClick = {
                if (query.value != null) vm.setQuery(null) // fresh per-category search field
                vm.select(c.id)
            },
        )
    }
}

// Left column: category items keyed by id. The selected card owns the rail FocusRequester;
// picking a category records it as pending so focus can follow into the grid once it loads.
internal fun LazyListScope.categoryColumn(
    categories: State<List<VodCategory>>,
    vm: VodBrowserViewModel,
    categoryFocus: FocusRequester,
    selected: State<String?>,
    query: State<String?>,
    gridFocus: FocusRequester,
    pendingCategory: MutableState<String?>,
) {
    // Category ids must be unique, since they serve as lazy-list keys.
    items(categories.value, key = { it.id }) { c ->
        val isSelected = c.id == selected.value
        CategoryCard(
            c = c,
            selected = isSelected,
            onClick = {
                if (isSelected) {
                    // Clicking the already-selected card jumps straight into the grid. This is
                    // guarded because the grid's requester may not be attached to any tile yet.
                    runCatching { gridFocus.requestFocus() }
                } else {
                    if (query.value != null) vm.setQuery(null)
                    vm.select(c.id)
                    // Only a change of category is recorded as pending, so focus can follow into
                    // the grid once the new items load.
                    pendingCategory.value = c.id
                }
            },
            modifier = if (isSelected) Modifier.focusRequester(categoryFocus) else Modifier,
        )
    }
}

// ---- Grid -----------------------------------------------------------------
// Poster tiles keyed by the item key. The `first` tile carries the grid FocusRequester.
internal fun LazyGridScope.posterItems(
    entries: List<GridEntry>,
    first: String?,
    focus: FocusRequester,
    onRemove: ((GridEntry) -> Unit)?,
    onOpen: (GridEntry) -> Unit,
    onLongPress: (GridEntry) -> Unit,
) {
    // Keys must be unique within entries, as lazy grids reject duplicate keys. When first is null
    // or matches no key, no tile holds the grid requester.
    items(entries, key = { it.item.key }) { entry ->
        PosterCard(
            entry = entry,
            onClick = { onOpen(entry) },
            onLongClick = { if (onRemove != null) onRemove(entry) else onLongPress(entry) },
            modifier = if (entry.item.key == first) Modifier.focusRequester(focus) else Modifier,
            removable = onRemove != null,
        )
    }
}
