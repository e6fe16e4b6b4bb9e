/*
 * Maps every emitted list of vod rows to domain items, one for one and in the same order, and
 * passes it downstream.
 */
package com.weldarix.player.data.repository

import com.weldarix.player.data.db.VodEntity
import com.weldarix.player.domain.VodItem
import com.weldarix.player.domain.toDomain

import kotlinx.coroutines.flow.FlowCollector

class FavoritesCollector(
    private val downstream: FlowCollector<List<VodItem>>,
) : FlowCollector<List<VodEntity>> {
    override suspend fun emit(value: List<VodEntity>) {
        downstream.emit(value.map { it.toDomain() })
    }
}
