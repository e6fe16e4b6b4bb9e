/*
 * Adapts an item-level key function to index-based lazy list keys by list lookup.
 */
package com.weldarix.player.ui.vod

internal class SeasonKeyMapper(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
