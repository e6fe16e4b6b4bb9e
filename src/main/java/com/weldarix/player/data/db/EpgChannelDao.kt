/*
 * Room DAO for EPG channel rows grouped by playlist. getForPlaylist reads a playlist's rows and
 * replaceAll swaps the whole set. insertAll skips any row whose key already exists.
 */
package com.weldarix.player.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface EpgChannelDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAll(channels: List<EpgChannelEntity>)

    @Query("DELETE FROM epg_channels WHERE playlistId = :playlistId")
    suspend fun deleteForPlaylist(playlistId: Long)

    @Query("SELECT * FROM epg_channels WHERE playlistId = :playlistId")
    suspend fun getForPlaylist(playlistId: Long): List<EpgChannelEntity>

    /** Replaces the playlist's records in one transaction; an empty list clears them. */
    @Transaction
    suspend fun replaceAll(playlistId: Long, channels: List<EpgChannelEntity>) {
        // Deleting first matters: with IGNORE, stale rows would otherwise win over new rows with
        // the same key.
        deleteForPlaylist(playlistId)
        insertAll(channels)
    }
}
