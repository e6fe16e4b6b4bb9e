/*
 * Turns an item key function into an index-based key lookup over items; an out-of-range index
 * throws.
 */
package com.weldarix.player.ui.player

private class ItemKeyMapper(private val key: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
