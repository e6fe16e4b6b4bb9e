/*
 * Each collect call subscribes to the source list flow and converts every emission through a new
 * FavoritesCollector.
 */
package com.weldarix.player.data.repository

import com.weldarix.player.data.db.VodEntity
import com.weldarix.player.domain.VodItem

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FavoritesFlow(
    private val source: Flow<List<VodEntity>>,
) : Flow<List<VodItem>> {
    override suspend fun collect(collector: FlowCollector<List<VodItem>>) {
        source.collect(FavoritesCollector(collector))
    }
}
