/*
 * Renders the shelf entry at a lazy-list index as a PosterCard of the given width. The item is
 * cast to VodItem. Without a remove callback, a tap opens the item and a long press does nothing.
 * Otherwise the card is wrapped in RemovableItem, which runs the remove action and passes in the
 * long-press handler.
 */
package com.weldarix.player.ui.home

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.weldarix.player.domain.VodItem
import com.weldarix.player.ui.components.RemovableItem
import com.weldarix.player.ui.vod.GridEntry
import com.weldarix.player.ui.vod.PosterCard

// Item content of the poster shelf: a plain poster, or a removable one when a remove action is given.
class PosterShelfItem(
    private val items: List<Any?>,
    private val onRemove: ((VodItem) -> Unit)?,
    private val onOpen: (VodItem) -> Unit,
    private val width: Dp,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, idx: Int) {
        // This throws if idx is outside items or the entry there is not a VodItem.
        val item = items[idx] as VodItem
        if (onRemove == null) {
            // Keying on onOpen and item keeps the lambda stable across recompositions until either
            // changes.
            val tapAction = remember(onOpen, item) { { onOpen(item) } }
            val noOp = remember { {} }
            PosterCard(
                entry = GridEntry(item),
                onClick = tapAction,
                onLongClick = noOp,
                modifier = Modifier.width(width),
            )
        } else {
            val onRemoveAction = remember(onRemove, item) { { onRemove(item) } }
            RemovableItem(
                onRemove = onRemoveAction,
                modifier = Modifier.width(width),
            ) { contentClick ->
                val onItemClick = remember(onOpen, item) { { onOpen(item) } }
                // If RemovableItem passes a null contentClick, the long press falls back to a
                // remembered no-op.
                PosterCard(
                    entry = GridEntry(item),
                    onClick = onItemClick,
                    onLongClick = contentClick ?: remember { {} },
                    modifier = Modifier.width(width),
                    removable = true,
                )
            }
        }
    }
}
