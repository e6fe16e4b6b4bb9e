/*
 * Does the same index-to-content-type adapting as for groups, but over strings.
 */
package com.weldarix.player.ui.home

private class LiveTvScreenSectionContentType(private val contentTypeOf: (Any?) -> Any?, private val items: List<String>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentTypeOf(items[index])
    }
}
