/*
 * Looks up the content type of the reminder at a given index.
 */
package com.weldarix.player.ui.settings

internal class ReminderContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
