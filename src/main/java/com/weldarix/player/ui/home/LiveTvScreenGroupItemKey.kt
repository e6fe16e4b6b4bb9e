/*
 * Turns a per-item key function into the index-based key lambda of a lazy list.
 */
package com.weldarix.player.ui.home

import com.weldarix.player.domain.GroupKey

internal class LiveTvScreenGroupItemKey(private val keyOf: (Any?) -> Any, private val items: List<GroupKey>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return keyOf(items[index])
    }
}
