/*
 * Returns a focus callback that stores this category's id as pending whenever its row gains focus.
 */
package com.weldarix.player.ui.vod

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

/**
 * Losing focus leaves the pending value as it was.
 */
@Suppress("FunctionNaming")
private fun VodCategoryFocusListener(
    category: VodCategory,
    pendingCategory: MutableState<String?>,
): (FocusState) -> Unit = {
    if (it.isFocused) pendingCategory.value = category.id
}
