package com.weldarix.player.ui.home

import com.weldarix.player.domain.ContinueItem

class ContinueItemContentType(private val contentType: (ContinueItem) -> Any?, private val items: List<ContinueItem>) : (Int) -> Any? {
    /**
     * Uses the same index rule as ContinueItemKey; equal content types let compositions be reused.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
