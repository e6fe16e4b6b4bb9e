package com.weldarix.player.ui.home

// Maps a lazy list index to the key of the item at that position.
class PosterShelfKey(private val key: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
    /**
     * idx must be within items, or the lookup throws out of bounds.
     */
    override fun invoke(idx: Int) = key(items[idx])
}
