/*
 * Returns a composable lambda drawing a "Check again" button; clicking it calls refresh on the
 * view model.
 */
package com.weldarix.player.ui.vod

import androidx.compose.runtime.Composable
import com.weldarix.player.ui.components.TvButton

@Suppress("FunctionNaming")
private fun CheckAgainButton(
    vm: VodBrowserViewModel,
): @Composable () -> Unit = {
    TvButton("Check again", onClick = { vm.refresh() })
}
