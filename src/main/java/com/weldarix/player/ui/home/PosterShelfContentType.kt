package com.weldarix.player.ui.home

// Maps a lazy list index to the content type of the item at that position.
class PosterShelfContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * index must be within items, or the lookup throws out of bounds.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
