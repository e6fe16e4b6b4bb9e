package com.weldarix.player.ui.vod

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.focus.FocusRequester

/**
 * Selects the category and moves focus to the grid; a failed focus request is ignored.
 */
@Suppress("FunctionNaming")
private fun VodCategoryFocusAndSelect(
    vm: VodBrowserViewModel,
    category: VodCategory,
    itemScope: LazyItemScope,
    gridFocus: FocusRequester,
): () -> Unit = {
    vm.select(category.id)
    itemScope.runCatching { gridFocus.requestFocus() }
}
