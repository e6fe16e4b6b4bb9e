/*
 * Wraps a flow of progress-record lists as a cold flow of catalog items. Each collect call
 * subscribes to upstream again with a fresh RecentlyViewedCollector that does the key and lookup
 * work.
 */
package com.weldarix.player.data.repository

import com.weldarix.player.data.db.WatchProgressEntity
import com.weldarix.player.domain.VodItem

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RecentlyViewedFlow(
    private val upstream: Flow<List<WatchProgressEntity>>,
    private val limit: Int,
    private val repository: VodRepository,
) : Flow<List<VodItem>> {
    override suspend fun collect(collector: FlowCollector<List<VodItem>>) {
        upstream.collect(RecentlyViewedCollector(collector, limit, repository))
    }
}
