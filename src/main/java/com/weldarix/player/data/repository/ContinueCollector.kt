/*
 * Turns each emitted list of watch-progress rows into continue items. It keeps in-progress rows,
 * loads their vod rows in one batched query on the IO dispatcher, and emits the joined list
 * downstream.
 */
package com.weldarix.player.data.repository

import com.weldarix.player.data.db.WatchProgressEntity
import com.weldarix.player.domain.ContinueItem
import com.weldarix.player.domain.toDomain

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

/** Joins in-progress progress rows against the vod table to drive "Continue Watching". */
class ContinueCollector(
    private val downstream: FlowCollector<List<ContinueItem>>,
    private val repository: VodRepository,
) : FlowCollector<List<WatchProgressEntity>> {
    override suspend fun emit(value: List<WatchProgressEntity>) {
        // First in-progress row per vodKey, in source order.
        val inProgress = value.filter { it.isInProgress }.distinctBy { it.vodKey }
        // With nothing in progress, an empty list is still emitted, so downstream sees the change,
        // and the query is skipped.
        if (inProgress.isEmpty()) {
            downstream.emit(emptyList())
            return
        }
        // associateBy keys the loaded rows by vod key; a later duplicate key replaces an earlier
        // one.
        val vods = withContext(Dispatchers.IO) { repository.vodDao.getAll(inProgress.map { it.vodKey }) }
            .associateBy { it.key }
        // A progress row with no matching vod is dropped, keeping source order: three rows with
        // one vod missing give two items.
        downstream.emit(inProgress.mapNotNull { p ->
            vods[p.vodKey]?.let {
                ContinueItem(it.toDomain(), p.positionMs, p.durationMs, p.subtitle)
            }
        })
    }
}
