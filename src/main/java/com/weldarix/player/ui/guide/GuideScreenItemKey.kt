/*
 * Maps a list index to the key that the given lambda derives from that group.
 */
package com.weldarix.player.ui.guide

import com.weldarix.player.domain.GroupKey

private class GuideScreenItemKey(
    private val key: (item: GroupKey) -> Any,
    private val items: List<GroupKey>,
) : (Int) -> Any
{
    override fun invoke(i: Int) = key(items[i])
}
