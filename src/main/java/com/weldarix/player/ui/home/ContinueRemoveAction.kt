/*
 * Callback bound to one ContinueItem that calls viewModel.removeWatched with its VodItem.
 */
package com.weldarix.player.ui.home

import com.weldarix.player.domain.ContinueItem

internal class ContinueRemoveAction(private val viewModel: DashboardViewModel, private val c: ContinueItem) : () -> Unit {
    override fun invoke() {
        viewModel.removeWatched(c.item)
    }
}
