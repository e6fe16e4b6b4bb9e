/*
 * Adapts a per-item content-type function to the index-based lambda a lazy list expects.
 */
package com.weldarix.player.ui.home

import com.weldarix.player.domain.GroupKey

internal class LiveTvScreenGroupContentType(private val contentTypeOf: (Any?) -> Any?, private val items: List<GroupKey>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentTypeOf(items[index])
    }
}
