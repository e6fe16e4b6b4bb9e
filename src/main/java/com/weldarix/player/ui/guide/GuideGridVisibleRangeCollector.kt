/*
 * For each (first visible index, count) pair, asks the view model to load EPG for those channels
 * plus margins.
 */
package com.weldarix.player.ui.guide

import com.weldarix.player.domain.Channel
import kotlinx.coroutines.flow.FlowCollector

// Garante a EPG das linhas visíveis, com margem antes e depois.
class GuideGridVisibleRangeCollector(
    private val channels: List<Channel>,
    private val viewModel: GuideViewModel,
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val first = value.first
        val count = value.second
        if (channels.isEmpty()) return
        val from = (first - 10).coerceAtLeast(0)
        // For example, first 50 and count 8: the count is raised to 12, so channels 40 to 91 load,
        // capped at the list size.
        val to = (first + count.coerceAtLeast(12) + 30).coerceAtMost(channels.size)
        viewModel.ensureLoaded(channels.subList(from, to))
    }
}
