/*
 * Renders one group card in a lazy grid. It looks up the group at the given index, works out
 * whether it is locked, its count and whether it is the selected group, then passes these to
 * GroupCard. The select action shares the unlock, groups-open and focus state so that choosing a
 * card can change them.
 */
package com.weldarix.player.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.weldarix.player.domain.ChannelCatalog
import com.weldarix.player.domain.GroupKey
import com.weldarix.player.ui.guide.GuideViewModel

/** Grid item for a group card. */
class GroupItemContent(
    private val items: List<GroupKey>,
    private val catalog: ChannelCatalog,
    private val guideVm: GuideViewModel,
    private val groupState: State<GroupKey?>,
    private val unlockGroupState: MutableState<GroupKey?>,
    private val groupsOpenState: MutableState<Boolean>,
    private val gridFocus: FocusRequester,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val g = items[index]
        // The adult group is always locked; any other key is checked by its name in the catalog.
        val locked = if (g == GroupKey.AdultLocked) true else catalog.isLocked((g as? GroupKey.Named)?.name ?: "")
        val count = groupCount(catalog, g)
        val selected = g == groupState.value
        // The action is rebuilt only when catalog, guideVm or the group changes; the state holders
        // are passed through but are not remember keys.
        val onSelect = remember(catalog, guideVm, g) {
            GroupSelectAction(g, catalog, guideVm, unlockGroupState, groupsOpenState, gridFocus)
        }
        GroupCard(g, locked, count, selected, onSelect)
    }
}
