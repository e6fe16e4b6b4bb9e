/*
 * Tracks watched channel ids by watch time; reads return the newest 20.
 */
package com.weldarix.player.data.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface RecentDao {
    @Upsert
    suspend fun upsert(recent: RecentEntity)

    @Query("SELECT channelId FROM recents ORDER BY watchedAt DESC LIMIT 20")
    fun observeRecentIds(): Flow<List<Long>>

    /**
     * Upsert does not cap the table, so this deletes every row outside the 20 newest by watchedAt.
     */
    @Query("DELETE FROM recents WHERE channelId NOT IN (SELECT channelId FROM recents ORDER BY watchedAt DESC LIMIT 20)")
    suspend fun trim()

    @Query("DELETE FROM recents")
    suspend fun clear()

    @Query("DELETE FROM recents WHERE channelId = :channelId")
    suspend fun delete(channelId: Long)
}
