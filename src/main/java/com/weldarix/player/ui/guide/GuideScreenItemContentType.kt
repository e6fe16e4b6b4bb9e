/*
 * Maps a list index to the content type that the given lambda assigns to that group.
 */
package com.weldarix.player.ui.guide

import com.weldarix.player.domain.GroupKey

private class GuideScreenItemContentType(
    private val contentType: (item: GroupKey) -> Any?,
    private val items: List<GroupKey>,
) : (Int) -> Any?
{
    override fun invoke(i: Int) = contentType(items[i])
}
