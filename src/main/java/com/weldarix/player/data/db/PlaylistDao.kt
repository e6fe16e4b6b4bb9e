package com.weldarix.player.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface PlaylistDao {
    @Query("SELECT * FROM playlists ORDER BY id")
    fun observeAll(): Flow<List<PlaylistEntity>>

    @Query("SELECT * FROM playlists ORDER BY id")
    suspend fun getAll(): List<PlaylistEntity>

    @Query("SELECT * FROM playlists WHERE id = :id")
    suspend fun get(id: Long): PlaylistEntity?

    @Query("SELECT COUNT(*) FROM playlists")
    suspend fun count(): Int

    /** Returns the new row id. */
    @Insert
    suspend fun insert(playlist: PlaylistEntity): Long

    @Update
    suspend fun update(playlist: PlaylistEntity)

    /** Its channels, programmes, EPG records, VOD and episodes go with it through the cascades. */
    @Delete
    suspend fun delete(playlist: PlaylistEntity)

    /** The subscription-managed playlist; there is at most one. */
    @Query("SELECT * FROM playlists WHERE managed = 1 LIMIT 1")
    suspend fun getManaged(): PlaylistEntity?

    @Query("UPDATE playlists SET epgUpdated = :at WHERE id = :id")
    suspend fun markEpgSuccess(id: Long, at: Long)

    /** Records the time of an EPG refresh; a null [detectedEpgUrl] keeps the stored one. */
    @Query("UPDATE playlists SET epgUpdated = :at, detectedEpgUrl = COALESCE(:detectedEpgUrl, detectedEpgUrl) WHERE id = :id")
    suspend fun markEpgResult(id: Long, at: Long, detectedEpgUrl: String?)
}
