/*
 * Builds each item's list key by passing its index and item to key.
 */
package com.weldarix.player.ui.components

class OptionDialogItemKey(private val key: (Int, Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
