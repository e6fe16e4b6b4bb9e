/*
 * Room DAO for channel rows. observeAll is a Flow of every channel, ordered by playlist and then
 * sortOrder, that re-emits when the table changes. The other calls are one-shot suspend reads and
 * single-column updates by id. Favorites keep a manual order in favoriteOrder.
 */
package com.weldarix.player.data.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface ChannelDao {
    @Query("SELECT * FROM channels ORDER BY playlistId, sortOrder")
    fun observeAll(): Flow<List<ChannelEntity>>

    @Query("SELECT * FROM channels WHERE playlistId = :playlistId ORDER BY sortOrder")
    suspend fun getForPlaylist(playlistId: Long): List<ChannelEntity>

    @Query("SELECT * FROM channels WHERE id = :id")
    suspend fun get(id: Long): ChannelEntity?

    @Upsert
    suspend fun upsertAll(channels: List<ChannelEntity>)

    @Query("DELETE FROM channels WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<Long>)

    @Query("UPDATE channels SET isFavorite = :favorite, favoriteOrder = :order WHERE id = :id")
    suspend fun setFavorite(id: Long, favorite: Boolean, order: Int)

    @Query("UPDATE channels SET favoriteOrder = :order WHERE id = :id")
    suspend fun setFavoriteOrder(id: Long, order: Int)

    /**
     * COALESCE yields 0 when there are no favorites, so a caller taking max+1 starts at 1.
     */
    @Query("SELECT COALESCE(MAX(favoriteOrder), 0) FROM channels WHERE isFavorite = 1")
    suspend fun maxFavoriteOrder(): Int

    @Query("UPDATE channels SET isHidden = :hidden WHERE id = :id")
    suspend fun setHidden(id: Long, hidden: Boolean)

    @Query("UPDATE channels SET epgId = :epgId WHERE id = :id")
    suspend fun setEpgId(id: Long, epgId: String?)

    @Transaction
    suspend fun setEpgIds(updates: List<Pair<Long, String?>>) {
        // Each pair runs its own UPDATE inside one transaction, so the batch applies together. An
        // id with no row changes nothing.
        updates.forEach { (id, epgId) -> setEpgId(id, epgId) }
    }
}
