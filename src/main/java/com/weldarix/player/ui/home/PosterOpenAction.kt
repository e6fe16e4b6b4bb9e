package com.weldarix.player.ui.home

import com.weldarix.player.domain.VodItem

/** Tap action for a poster: hands [vod] to [onOpen]. */
class PosterOpenAction(
    private val onOpen: (VodItem) -> Unit,
    private val vod: VodItem,
) : () -> Unit {
    /**
     * Every call opens the same vod captured at construction.
     */
    override fun invoke() {
        onOpen(vod)
    }
}
