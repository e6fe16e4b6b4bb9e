package com.weldarix.player.data.repository

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Play-this-channel hand-off: a request stores the channel id here, and whoever observes
 * [channelId] consumes it.
 **/
object PlayRequests {
    val channelId = MutableStateFlow<Long?>(null)

    /**
     * StateFlow drops equal values, so re-requesting an unconsumed id emits nothing.
     */
    fun play(id: Long) { channelId.value = id }
}
