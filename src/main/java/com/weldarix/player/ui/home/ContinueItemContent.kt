/*
 * Renders one ContinueItem of a lazy list, picked by index. It wraps the item's
 * ContinuePosterContent in a RemovableItem that is posterWidth dp wide, and the remove action
 * calls viewModel.removeWatched for that item.
 */
package com.weldarix.player.ui.home

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.weldarix.player.domain.ContinueItem
import com.weldarix.player.domain.VodItem
import com.weldarix.player.ui.components.RemovableItem

class ContinueItemContent(
    private val items: List<ContinueItem>,
    private val viewModel: DashboardViewModel,
    private val posterWidth: Float,
    private val onOpenVod: (VodItem) -> Unit,
) {
    /**
     * index indexes items, so the list the lazy row counts must be this one.
     */
    @Composable operator fun LazyItemScope.invoke(index: Int) {
        val c = items[index]
        // The remove action is remembered per viewModel and item, so RemovableItem gets the same
        // instance across recompositions until either changes. The poster content is built anew on
        // each recomposition.
        RemovableItem(remember(viewModel, c) { ContinueRemoveAction(viewModel, c) }, Modifier.width(posterWidth.dp), ContinuePosterContent(c, onOpenVod, posterWidth))
    }
}
