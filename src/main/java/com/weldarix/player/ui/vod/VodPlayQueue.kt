package com.weldarix.player.ui.vod

import com.weldarix.player.domain.Playable

/**
 * Ordered VOD playlist with the current index and start position.
 */
class VodPlayQueue {
    var items: List<Playable> = emptyList()
    var index: Int = 0
    var startMs: Long = -1L

    /**
     * Replaces all three fields together; index is not checked against items.
     */
    fun set(items: List<Playable>, index: Int, startMs: Long) {
        this.items = items
        this.index = index
        this.startMs = startMs
    }
}
