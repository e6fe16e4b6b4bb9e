package com.weldarix.player.ui.home

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.weldarix.player.domain.ContinueItem
import com.weldarix.player.domain.VodItem
import com.weldarix.player.ui.vod.GridEntry
import com.weldarix.player.ui.vod.PosterCard

internal class ContinuePosterContent(
    private val c: ContinueItem,
    private val onOpenVod: (VodItem) -> Unit,
    private val posterWidth: Float,
) : @Composable ((() -> Unit)?) -> Unit {
    /**
     * onLongClick may be null. The open action is remembered per onOpenVod and item, so its instance
     * changes only when either of them changes.
     */
    @Composable override fun invoke(onLongClick: (() -> Unit)?) {
        val entry = GridEntry(c.item, c.progress, c.subtitle)
        // Falls back to a no-op when the container supplies no long-press action
        PosterCard(entry, remember(onOpenVod, c) { ContinueOpenAction(onOpenVod, c) }, onLongClick ?: NoOpAction, Modifier.width(posterWidth.dp), true)
    }
}
