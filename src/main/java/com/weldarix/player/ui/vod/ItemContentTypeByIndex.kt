/*
 * Applies the content-type function to the item at index; an out-of-range index throws.
 */
package com.weldarix.player.ui.vod

@Suppress("FunctionName")
private fun ItemContentTypeByIndex(contentType: (Any?) -> Any?, items: List<Any>, index: Int): Any? =
    contentType(items[index])
