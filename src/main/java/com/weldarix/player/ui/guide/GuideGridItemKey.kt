/*
 * Adapts a key lambda that takes an index and an item into a lookup by index alone.
 */
package com.weldarix.player.ui.guide

private class GuideGridItemKey(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any
{
    override fun invoke(i: Int) = key(i, items[i])
}
