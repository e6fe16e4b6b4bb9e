/*
 * Click handler that plays one fixed channel through onPlay, always under the favourites group.
 */
package com.weldarix.player.ui.home

import com.weldarix.player.domain.Channel
import com.weldarix.player.domain.GroupKey

internal class PlayFavouriteAction(
    private val onPlay: (Channel, GroupKey) -> Unit,
    private val channel: Channel,
) : () -> Unit {
    override fun invoke() {
        onPlay(channel, GroupKey.Favorites)
    }
}
