package com.weldarix.player.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface ProgramDao {
    @Insert
    suspend fun insertAll(programs: List<ProgramEntity>)

    @Upsert
    suspend fun upsertAll(programs: List<ProgramEntity>)

    /**
     * Rows also go automatically when their playlist row is deleted, through the cascading foreign
     * key.
     */
    @Query("DELETE FROM programs WHERE playlistId = :playlistId")
    suspend fun deleteForPlaylist(playlistId: Long)

    /** The highest row id so far, 0 for none; ids only grow, so rows inserted later lie above it. */
    @Query("SELECT COALESCE(MAX(id), 0) FROM programs")
    suspend fun lastId(): Long

    /** Drops the playlist's rows stored up to [lastId], the guide that a refresh has replaced. */
    @Query("DELETE FROM programs WHERE playlistId = :playlistId AND id <= :lastId")
    suspend fun deleteForPlaylistUpTo(playlistId: Long, lastId: Long)

    /** Drops the playlist's rows stored after [lastId], the part of a refresh that failed. */
    @Query("DELETE FROM programs WHERE playlistId = :playlistId AND id > :lastId")
    suspend fun deleteForPlaylistAfter(playlistId: Long, lastId: Long)

    /**
     * Start is inclusive and end exclusive, so a programme ending at now is excluded. now is fixed
     * per call, so the flow re-emits on table writes, not as time passes.
     */
    @Query("SELECT * FROM programs WHERE start <= :now AND `end` > :now")
    fun observeCurrent(now: Long): Flow<List<ProgramEntity>>

    /** The programmes airing at [now] on every channel, as [observeCurrent]. */
    @Query("SELECT * FROM programs WHERE start <= :now AND `end` > :now")
    fun observeAiringAt(now: Long): Flow<List<ProgramEntity>>

    /**
     * Filters on end, not start, so the programme airing at now comes first.
     */
    @Query("SELECT * FROM programs WHERE playlistId = :playlistId AND channelKey = :key AND `end` > :now ORDER BY start LIMIT :limit")
    suspend fun upcoming(playlistId: Long, key: String, now: Long, limit: Int): List<ProgramEntity>

    /** The programme airing at [now] and the one after it. */
    @Query("SELECT * FROM programs WHERE playlistId = :playlistId AND channelKey = :key AND `end` > :now ORDER BY start LIMIT 2")
    suspend fun nowNext(playlistId: Long, key: String, now: Long): List<ProgramEntity>

    /** All programmes overlapping [from, to) for the given channels. */
    @Query("SELECT * FROM programs WHERE playlistId = :playlistId AND channelKey IN (:keys) AND `end` > :from AND start < :to ORDER BY channelKey, start")
    suspend fun inRange(playlistId: Long, keys: List<String>, from: Long, to: Long): List<ProgramEntity>

    @Query("SELECT COUNT(*) FROM programs")
    suspend fun count(): Int

    /** Drop everything that ended before [before]. Returns the number removed. */
    @Query("DELETE FROM programs WHERE `end` < :before")
    suspend fun purgeOlderThan(before: Long): Int
}
