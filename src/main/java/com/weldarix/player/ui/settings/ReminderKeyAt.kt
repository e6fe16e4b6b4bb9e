/*
 * Maps a list index to the key of the reminder there.
 */
package com.weldarix.player.ui.settings

internal class ReminderKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
