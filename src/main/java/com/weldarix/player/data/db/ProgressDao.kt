/*
 * Reads and writes saved playback positions keyed by a string, filtered by kind or by a shared
 * vodKey. Newest-first lists are capped at 200 rows.
 */
package com.weldarix.player.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ProgressDao {
    @Query("SELECT * FROM watch_progress WHERE `key` = :key")
    suspend fun get(key: String): WatchProgressEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(progress: WatchProgressEntity)

    /**
     * Lists one kind only; rows beyond the 200 most recently updated are left out of the result
     * but stay in the table.
     */
    @Query("SELECT * FROM watch_progress WHERE kind = :kind ORDER BY updatedAt DESC LIMIT 200")
    fun observeRecent(kind: Int): Flow<List<WatchProgressEntity>>

    /** All kinds, newest first. */
    @Query("SELECT * FROM watch_progress ORDER BY updatedAt DESC LIMIT 200")
    fun observeAllRecent(): Flow<List<WatchProgressEntity>>

    @Query("SELECT * FROM watch_progress WHERE vodKey = :vodKey")
    fun observeForVod(vodKey: String): Flow<List<WatchProgressEntity>>

    @Query("DELETE FROM watch_progress WHERE `key` = :key")
    suspend fun delete(key: String)

    /**
     * Removes every row sharing the vodKey, unlike delete, which removes the single row with that
     * key.
     */
    @Query("DELETE FROM watch_progress WHERE vodKey = :vodKey")
    suspend fun deleteForVod(vodKey: String)
}
