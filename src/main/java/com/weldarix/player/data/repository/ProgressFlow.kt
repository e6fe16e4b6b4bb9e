/*
 * Exposes progress rows as a map keyed by row key; collecting this flow collects the source,
 * re-keying each emission with a new ProgressCollector.
 */
package com.weldarix.player.data.repository

import com.weldarix.player.data.db.WatchProgressEntity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ProgressFlow(
    private val source: Flow<List<WatchProgressEntity>>,
) : Flow<Map<String, WatchProgressEntity>> {
    override suspend fun collect(collector: FlowCollector<Map<String, WatchProgressEntity>>) {
        source.collect(ProgressCollector(collector))
    }
}
