/*
 * Gives a group card in the menu its click callback: the instance captures one GroupKey plus the
 * catalog, guide view model and shared screen state, and each call passes them to
 * chooseLiveTvGroup.
 */
package com.weldarix.player.ui.home

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.weldarix.player.domain.ChannelCatalog
import com.weldarix.player.domain.GroupKey
import com.weldarix.player.ui.guide.GuideViewModel

internal class LiveTvScreenChooseGroupFromMenuAction(
    private val g: GroupKey,
    private val cat: ChannelCatalog,
    private val guideVm: GuideViewModel,
    private val unlockGroup: MutableState<String?>,
    private val groupsOpen: MutableState<Boolean>,
    private val gridFocus: FocusRequester
) : () -> Unit {
    override fun invoke() {
        // The arguments go in a different order from the constructor, with the group passed last.
        return chooseLiveTvGroup(cat, guideVm, unlockGroup, groupsOpen, gridFocus, g)
    }
}
