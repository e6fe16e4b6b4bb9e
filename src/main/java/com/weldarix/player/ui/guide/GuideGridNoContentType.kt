/*
 * Gives every index a null content type; items[i] still throws when the index is out of range.
 */
package com.weldarix.player.ui.guide

private class GuideGridNoContentType(
    private val items: List<Any?>,
) : (Int) -> Any?
{
    override fun invoke(i: Int) : Any? {
        @Suppress("UNUSED_EXPRESSION") items[i]
        return null
    }
}
