/*
 * Turns each list of watch-progress records into the matching catalog items for a recently-viewed
 * list. It takes distinct vodKey values in the order the list gives them, up to limit. It loads
 * those rows in one DAO call on the IO dispatcher and re-orders them to match the keys. The result
 * goes to the downstream collector once per upstream emission.
 */
package com.weldarix.player.data.repository

import com.weldarix.player.data.db.VodEntity
import com.weldarix.player.data.db.WatchProgressEntity
import com.weldarix.player.domain.VodItem
import com.weldarix.player.domain.toDomain

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

internal class RecentlyViewedCollector(
    private val downstream: FlowCollector<List<VodItem>>,
    private val limit: Int,
    private val repository: VodRepository,
) : FlowCollector<List<WatchProgressEntity>> {
    override suspend fun emit(value: List<WatchProgressEntity>) {
        // Distinct VOD keys in progress order, capped at the limit
        val keys = LinkedHashSet<String>()
        for (entry in value) {
            // The size check runs before the add, and set members never count twice, so the loop
            // stops after limit distinct keys. For example, keys a, b, a, c with limit 2 give {a,
            // b}. A limit of 0 or less keeps the set empty.
            if (keys.size >= limit) break
            keys += entry.vodKey
        }
        downstream.emit(
            if (keys.isEmpty()) {
                // An empty key set emits an empty list at once and skips the database query.
                emptyList()
            } else {
                val rows =
                    withContext(Dispatchers.IO) {
                        repository.vodDao.getAll(keys.toList())
                    }.associateBy(VodEntity::key)

                // The output follows the keys' progress order rather than the order the query
                // returned. Keys with no stored row are dropped, so the list can be shorter than
                // limit.
                keys.mapNotNull { rows[it]?.toDomain() }
            },
        )
    }
}
