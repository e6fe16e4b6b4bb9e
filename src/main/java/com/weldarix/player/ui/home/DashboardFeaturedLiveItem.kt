/*
 * Lazy-list item that shows one LiveNow entry through FeaturedLive and passes now and compact on
 * unchanged.
 */
package com.weldarix.player.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.weldarix.player.domain.Channel
import com.weldarix.player.domain.GroupKey

internal class DashboardFeaturedLiveItem(
    private val first: LiveNow,
    private val now: Long,
    private val compact: Boolean,
    private val onPlay: (Channel, GroupKey) -> Unit,
) {
    @Composable operator fun LazyItemScope.invoke() {
        // Playing builds a Named group key from the channel's own group and hands it to onPlay
        // with the channel.
        FeaturedLive(first, now, compact) { onPlay(first.channel, GroupKey.Named(first.channel.group)) }
    }
}
