/*
 * Builds the favourites shelf: a titled Shelf whose lazy-list body emits one item per favourite
 * channel, each drawn by FavouriteChannelItem. The body lambda is remembered on the favourites
 * list, programs state, time and play callback, so a new one is built only when one of these
 * changes.
 */
package com.weldarix.player.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.weldarix.player.domain.Channel
import com.weldarix.player.domain.GroupKey
import com.weldarix.player.domain.Program

/**
 * Compose content provider for the favourites shelf on the dashboard.
 */
internal class FavouriteShelfContent(
    private val favs: List<Channel>,
    private val programs: State<Map<String, Program>>,
    private val now: Long,
    private val onPlay: (Channel, GroupKey) -> Unit,
) {

    @Composable
    operator fun LazyItemScope.invoke() {
        val shelfContent: LazyListScope.() -> Unit =
            remember(favs, programs, now, onPlay) {
                {
                    // Keys are "f" plus the channel id, so id 7 gives "f7" and two channels with
                    // equal ids would give equal keys; every item's content type is null.
                    items(
                        count = favs.size,
                        key = ItemKey({ "f${it.id}" }, favs),
                        contentType = ItemContentType(NullContentType, favs),
                        itemContent = {
                            with(FavouriteChannelItem(favs, now, onPlay, programs)) { invoke(it) }
                        },
                    )
                }
            }

        Shelf(
            title = "Favourite channels",
            content = shelfContent,
        )
    }
}
