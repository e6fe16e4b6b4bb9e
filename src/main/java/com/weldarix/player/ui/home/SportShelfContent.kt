package com.weldarix.player.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.weldarix.player.domain.Channel
import com.weldarix.player.domain.GroupKey

/**
 * Compose content provider for the sport shelf on the dashboard.
 *
 * The shelf skips the first live sport entry and lists the rest under the
 * caption “More of your games live”.
 */
internal class SportShelfContent(
    private val sport: State<List<LiveNow>>,
    private val now: Long,
    private val onPlay: (Channel, GroupKey) -> Unit,
) {

    @Composable
    operator fun LazyItemScope.invoke() {
        // Keyed on the State holder, not its list; sport.value is read only when the lambda runs,
        // so list changes need no new lambda.
        val shelfContent: LazyListScope.() -> Unit =
            remember(sport, now, onPlay) {
                {
                    // Leaves out the first entry; an empty or one-entry list gives an empty shelf.
                    val items = sport.value.drop(1)
                    items(
                        count = items.size,
                        key = ItemKey({ "s${it.channel.id}" }, items),
                        contentType = ItemContentType(NullContentType, items),
                        itemContent = { with(SportItem(items, now, onPlay)) { invoke(it) } },
                    )
                }
            }

        Shelf(
            title = "More of your games live",
            content = shelfContent,
        )
    }
}
