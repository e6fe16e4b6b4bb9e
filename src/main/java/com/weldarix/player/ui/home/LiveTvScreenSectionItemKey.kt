/*
 * Maps a list index to the key that keyOf gives that string.
 */
package com.weldarix.player.ui.home

private class LiveTvScreenSectionItemKey(private val keyOf: (Any?) -> Any, private val items: List<String>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return keyOf(items[index])
    }
}
