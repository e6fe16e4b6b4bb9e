/*
 * Returns null for every item, so all items share one content type.
 */
package com.weldarix.player.ui.vod

internal object SeasonContentTypeNone : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
