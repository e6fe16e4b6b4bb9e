/*
 * Applies the key function to the item at the given index.
 */
package com.weldarix.player.ui.vod

@Suppress("FunctionName")
private fun ItemKeyByIndex(key: (Any?) -> Any, items: List<Any>, index: Int): Any = key(
    items[index],
)
