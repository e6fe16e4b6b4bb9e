/*
 * Returns a composable lambda drawing a primary "Try again" button; clicking it calls refresh on
 * the view model.
 */
package com.weldarix.player.ui.vod

import androidx.compose.runtime.Composable
import com.weldarix.player.ui.components.TvButton

@Suppress("FunctionNaming")
private fun TryAgainButton(
    vm: VodBrowserViewModel,
): @Composable () -> Unit = {
    TvButton("Try again", onClick = { vm.refresh() }, primary = true)
}
