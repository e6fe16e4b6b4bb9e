package com.weldarix.player.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface VodDao {

    // ── Ingest ─────────────────────────────────────────────────────────────
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<VodEntity>)

    /**
     * Removes this playlist's titles of this kind whose syncStamp differs from the current sync's
     * stamp. Returns how many rows went.
     */
    @Query("DELETE FROM vod WHERE playlistId = :playlistId AND kind = :kind AND syncStamp != :stamp")
    suspend fun deleteStale(playlistId: Long, kind: Int, stamp: Long): Int

    // ── Browse ─────────────────────────────────────────────────────────────

    /** Genres, in the provider's (sorted) order, with a title count each. */
    @Query("""
        SELECT category, COUNT(*) AS count FROM vod
        WHERE kind = :kind GROUP BY category ORDER BY MIN(categoryOrder)
    """)
    /**
     * A genre is placed by the smallest categoryOrder among its titles.
     */
    suspend fun categories(kind: Int): List<VodCategoryRow>

    /** Every title in one genre, ordered by playlist, then by the provider's sort order. */
    @Query("""
        SELECT * FROM vod WHERE kind = :kind AND category = :category
        ORDER BY playlistId, sortOrder
    """)
    suspend fun inCategory(kind: Int, category: String): List<VodEntity>

    /** The newest titles by the provider's own `added` timestamp. */
    @Query("SELECT * FROM vod WHERE kind = :kind ORDER BY added DESC LIMIT :limit")
    suspend fun recentlyAdded(kind: Int, limit: Int): List<VodEntity>

    /** Titles released in [minYear, maxYear], newest first. */
    @Query("""
        SELECT * FROM vod WHERE kind = :kind AND CAST(year AS INTEGER) BETWEEN :minYear AND :maxYear
        ORDER BY CAST(year AS INTEGER) DESC, added DESC LIMIT :limit
    """)
    /**
     * SQLite casts text by its numeric prefix, so "2021-05" becomes 2021 and "abc" becomes 0.
     * Non-numeric years therefore drop out unless minYear is 0 or below.
     */
    suspend fun latest(kind: Int, minYear: Int, maxYear: Int, limit: Int): List<VodEntity>

    /**
     * Best-rated titles added on/after [since]. Titles without a positive
     * rating are excluded.
     */
    @Query("""
        SELECT * FROM vod WHERE kind = :kind AND added >= :since
          AND CAST(rating AS REAL) > 0
        ORDER BY CAST(rating AS REAL) DESC LIMIT :limit
    """)
    /**
     * Rating text is cast the same way. "7.5" becomes 7.5, and empty or non-numeric text becomes
     * 0.0 and is excluded.
     */
    suspend fun topRated(kind: Int, since: Long, limit: Int): List<VodEntity>

    /**
     * The query text goes into LIKE as is, so % and _ act as wildcards. An empty query matches
     * every non-null name. Matching ignores case only for ASCII letters.
     */
    @Query("SELECT * FROM vod WHERE kind = :kind AND name LIKE '%' || :query || '%' ORDER BY added DESC LIMIT :limit")
    suspend fun search(kind: Int, query: String, limit: Int): List<VodEntity>

    /**
     * The column is quoted because KEY is an SQL keyword.
     */
    @Query("SELECT * FROM vod WHERE `key` = :key")
    suspend fun get(key: String): VodEntity?

    @Query("SELECT * FROM vod WHERE `key` IN (:keys)")
    suspend fun getAll(keys: List<String>): List<VodEntity>

    /**
     * Counts across all playlists.
     */
    @Query("SELECT COUNT(*) FROM vod WHERE kind = :kind")
    suspend fun count(kind: Int): Int

    /** Title count for a single playlist. */
    @Query("SELECT COUNT(*) FROM vod WHERE playlistId = :playlistId")
    suspend fun countForPlaylist(playlistId: Long): Int

    // ── Favorites ──────────────────────────────────────────────────────────

    /** Favorited titles in this list, most-recently-favorited first. */
    @Query("""
        SELECT v.* FROM vod v JOIN vod_favorites f ON f.vodKey = v.`key`
        WHERE v.kind = :kind ORDER BY f.addedAt DESC
    """)
    /**
     * The inner join leaves out favorites whose title is no longer in vod.
     */
    fun observeFavorites(kind: Int): Flow<List<VodEntity>>

    /** Whether one title is favorited. */
    @Query("SELECT EXISTS(SELECT 1 FROM vod_favorites WHERE vodKey = :key)")
    fun observeIsFavorite(key: String): Flow<Boolean>

    /**
     * A conflicting favorite replaces the stored row rather than failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addFavorite(fav: VodFavoriteEntity)

    @Query("DELETE FROM vod_favorites WHERE vodKey = :key")
    suspend fun removeFavorite(key: String)

    /** Drops every episode that belongs to one playlist. */
    @Query("DELETE FROM vod_episodes WHERE playlistId = :playlistId")
    suspend fun deleteEpisodes(playlistId: Long)

    /**
     * Uses the default ABORT strategy, so one conflicting episode throws and the whole list is
     * rolled back.
     */
    @Insert
    suspend fun insertEpisodes(items: List<EpisodeEntity>)

    /**
     * sortOrder only breaks ties within the same season and episode.
     */
    @Query("SELECT * FROM vod_episodes WHERE seriesKey = :seriesKey ORDER BY season, episode, sortOrder")
    suspend fun episodes(seriesKey: String): List<EpisodeEntity>
}
