/*
 * Calls the view model's onAppStop once for each Unit the collected flow emits.
 */
package com.weldarix.player.ui.vod

import kotlinx.coroutines.flow.FlowCollector

internal class VodAppStopCollector(private val viewModel: VodPlayerViewModel) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        viewModel.onAppStop()
    }
}
