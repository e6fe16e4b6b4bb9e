/*
 * Draws one category card in a lazy list. Clicking selects the category in the view model and
 * sends focus to the grid. Focusing the card only records its id as pending.
 */
package com.weldarix.player.ui.vod

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged

@Composable
internal fun LazyItemScope.VodCategoryItem(
    items: List<VodCategory>,
    index: Int,
    vm: VodBrowserViewModel,
    categoryFocus: FocusRequester,
    selectedState: State<String?>,
    queryState: State<String?>,
    gridFocus: FocusRequester,
    pendingCategoryState: MutableState<String?>,
) {
    // index must lie within items, or this throws IndexOutOfBoundsException.
    val c = items[index]
    // A category only counts as selected while no search query is active
    val selected = c.id == selectedState.value && queryState.value == null
    // The click lambda is rebuilt only when the view model, the category or the item scope
    // changes.
    val onClick: () -> Unit = remember(vm, c, this) {
        {
            vm.select(c.id)
            gridFocus.requestFocus()
        }
    }
    // Only gaining focus writes the id, so losing focus leaves the last focused id as pending.
    val onFocus: (FocusState) -> Unit = remember(c) {
        { state: FocusState ->
            if (state.isFocused) {
                pendingCategoryState.value = c.id
            }
        }
    }
    // The requester test ignores the query. If "a" is selected and the query is "x", card "a"
    // looks unselected but still holds categoryFocus.
    CategoryCard(
        c,
        selected,
        onClick,
        Modifier
            .fillMaxWidth()
            .onFocusChanged(onFocus)
            // The selected category receives the shared category focus requester
            .then(if (c.id == selectedState.value) Modifier.focusRequester(categoryFocus) else Modifier)
    )
}
