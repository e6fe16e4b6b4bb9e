/*
 * Re-keys each progress list into a map by row key; with duplicate keys, the last row in the list
 * wins.
 */
package com.weldarix.player.data.repository

import com.weldarix.player.data.db.WatchProgressEntity

import kotlinx.coroutines.flow.FlowCollector

class ProgressCollector(
    private val downstream: FlowCollector<Map<String, WatchProgressEntity>>,
) : FlowCollector<List<WatchProgressEntity>> {
    override suspend fun emit(value: List<WatchProgressEntity>) {
        downstream.emit(value.associateBy { it.key })
    }
}
