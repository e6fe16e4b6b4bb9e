/*
 * Adapts a per-item content-type function to an index lookup by reading items at that index; an
 * out-of-range index throws.
 */
package com.weldarix.player.ui.player

private class ItemContentTypeMapper(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
