/*
 * Returns a callback that passes each given VodItem to the view model's removeContinue.
 */
package com.weldarix.player.ui.vod

import com.weldarix.player.domain.VodItem

@Suppress("FunctionNaming")
private fun VodBrowserRemoveContinue(
    vm: VodBrowserViewModel,
): (VodItem) -> Unit = {
    vm.removeContinue(it)
}
