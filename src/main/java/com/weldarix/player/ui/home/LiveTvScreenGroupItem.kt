/*
 * Draws one row of the group menu. For the GroupKey at an index, it works out the locked state,
 * the channel count and whether the group is selected. It then draws a GroupCard whose click runs
 * LiveTvScreenChooseGroupFromMenuAction. Only the selected card gets groupFocus, so requesting
 * that focus lands on the current group.
 */
package com.weldarix.player.ui.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.weldarix.player.domain.ChannelCatalog
import com.weldarix.player.domain.GroupKey
import com.weldarix.player.ui.guide.GuideViewModel

internal class LiveTvScreenGroupItem(
    private val items: List<GroupKey>,
    private val cat: ChannelCatalog,
    private val guideVm: GuideViewModel,
    private val groupFocus: FocusRequester,
    private val groupState: State<GroupKey?>,
    private val unlockGroup: MutableState<String?>,
    private val groupsOpen: MutableState<Boolean>,
    private val gridFocus: FocusRequester
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        val g = items[index]
        // A group is locked if it is AdultLocked, or a Named group that the catalog reports as
        // locked by name. Other GroupKey kinds are never locked here.
        val locked = g == GroupKey.AdultLocked || (g is GroupKey.Named && cat.isLocked(g.name))
        val count = groupCount(cat, g)
        val selected = g == groupState.value
        // The click action is remembered with cat, guideVm and g as keys. Changes to unlockGroup,
        // groupsOpen or gridFocus alone do not rebuild it.
        GroupCard(
            group = g, locked = locked, count = count, selected = selected,
            onClick = remember(cat, guideVm, g) { LiveTvScreenChooseGroupFromMenuAction(g, cat, guideVm, unlockGroup, groupsOpen, gridFocus) },
            modifier = modifier(g, groupFocus, groupState)
        )
    }

    // The selected group's card receives the focus requester.
    private fun modifier(g: GroupKey, groupFocus: FocusRequester, groupState: State<GroupKey?>): Modifier {
        val base = Modifier.fillMaxWidth()
        // When groupState holds null, no card matches, so no card carries groupFocus.
        return if (g == groupState.value) base.then(Modifier.focusRequester(groupFocus)) else base
    }
}
