/*
 * Adapts an item-level content type function to a lazy list's index-based contentType parameter.
 */
package com.weldarix.player.ui.vod

internal class SeasonContentTypeMapper(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
