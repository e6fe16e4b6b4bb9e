/*
 * Adapts a stream of progress lists into continue items by collecting the source through a
 * ContinueCollector.
 */
package com.weldarix.player.data.repository

import com.weldarix.player.data.db.WatchProgressEntity
import com.weldarix.player.domain.ContinueItem

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ContinueFlow(
    private val source: Flow<List<WatchProgressEntity>>,
    private val repository: VodRepository,
) : Flow<List<ContinueItem>> {
    override suspend fun collect(collector: FlowCollector<List<ContinueItem>>) {
        // Every collect call builds its own collector, sharing only the repository.
        source.collect(ContinueCollector(collector, repository))
    }
}
