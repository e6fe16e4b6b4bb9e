/*
 * Turns a per-item key function into an index-based key lambda over the same items list.
 */
package com.weldarix.player.ui.home

import com.weldarix.player.domain.ContinueItem

class ContinueItemKey(private val key: (ContinueItem) -> Any, private val items: List<ContinueItem>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
