/*
 * Builds each item's list key by passing its index and string to key.
 */
package com.weldarix.player.ui.components

class MultiSelectDialogItemKey(private val key: (Int, Any?) -> Any, private val items: List<String>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
