/*
 * Adds one lazy-list item holding a "Continue watching" shelf with a card per ContinueItem read
 * from the resume state. Each card is wrapped in RemovableItem, whose removal action calls the
 * view model's removeWatched with that entry's item.
 */
package com.weldarix.player.ui.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import com.weldarix.player.domain.ContinueItem
import com.weldarix.player.domain.VodItem
import com.weldarix.player.ui.components.RemovableItem

internal fun LazyListScope.ContinueWatchingShelf(
    resume: State<List<ContinueItem>>,
    viewModel: DashboardViewModel,
    posterWidth: Float,
    onOpenVod: (VodItem) -> Unit,
) {
    item {
        Shelf("Continue watching") {
            val list = resume.value
            // Each card is keyed by its entry's item key, so a card keeps its identity when other
            // entries are removed or reordered. These keys must be unique within the list.
            items(
                count = list.size,
                key = { list[it].item.key },
                itemContent = { index ->
                    val ci = list[index]
                    RemovableItem({ viewModel.removeWatched(ci.item) }) { onRemove ->
                        ContinueCard(
                            item = ci,
                            width = posterWidth,
                            onOpenVod = onOpenVod,
                            remove = onRemove,
                        )
                    }
                },
            )
        }
    }
}
