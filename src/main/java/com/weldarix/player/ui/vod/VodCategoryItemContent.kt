package com.weldarix.player.ui.vod

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/**
 * Category row entry: highlighted when it is the selected category and no search query is active.
 */
@Suppress("FunctionNaming", "FunctionName")
@Composable
private fun LazyItemScope.VodCategoryItemContent(
    items: List<Any>,
    vm: VodBrowserViewModel,
    selectedState: State<String?>,
    queryState: State<String?>,
    index: Int,
) {
    // Throws ClassCastException if the entry at index is not a VodCategory.
    val c = items[index] as VodCategory
    // An active query suppresses the highlight, even for the selected category.
    val highlighted = c.id == selectedState.value && queryState.value == null
    CategoryCard(
        c,
        highlighted,
        { vm.select(c.id) },
    )
}
