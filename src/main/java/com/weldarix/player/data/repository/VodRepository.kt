/*
 * Keeps the local VOD catalog of movies and series in the DAOs and refreshes it from Xtream
 * servers or from M3U entries. Browse, search and favorite calls go straight to vodDao on the IO
 * dispatcher and map rows to domain items. syncInBackground launches syncXtream in appScope, and
 * syncXtream holds syncLock while it streams each due playlist's movies and series into batched
 * inserts. It then deletes rows whose syncStamp predates the run, and replaceM3u does the same
 * sweep for M3U libraries. syncXtream reports through sync, and both bump version when they
 * finish. Detail calls query the server on demand.
 */
package com.weldarix.player.data.repository

import com.weldarix.player.compat.Log
import com.weldarix.player.compat.Uri
import com.weldarix.player.data.db.EpisodeEntity
import com.weldarix.player.data.db.PlaylistDao
import com.weldarix.player.data.db.PlaylistEntity
import com.weldarix.player.data.db.PlaylistType
import com.weldarix.player.data.db.ProgressDao
import com.weldarix.player.data.db.VodCategoryRow
import com.weldarix.player.data.db.VodDao
import com.weldarix.player.data.db.VodEntity
import com.weldarix.player.data.db.VodFavoriteEntity
import com.weldarix.player.data.db.WatchProgressEntity
import com.weldarix.player.data.remote.XtreamApi
import com.weldarix.player.data.remote.XtreamParsing
import com.weldarix.player.domain.ContinueItem
import com.weldarix.player.domain.Episode
import com.weldarix.player.domain.Playable
import com.weldarix.player.domain.SeriesInfo
import com.weldarix.player.domain.VodDetail
import com.weldarix.player.domain.VodItem
import com.weldarix.player.domain.VodKind
import com.weldarix.player.domain.toDomain
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.DecodeSequenceMode
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.decodeToSequence

/** VOD catalog: sync, browse, search, favorites, progress and details. */
class VodRepository(
    private val json: Json,
    private val xtreamApi: XtreamApi,
    private val playlistDao: PlaylistDao,
    internal val vodDao: VodDao,
    internal val progressDao: ProgressDao,
    private val settingsRepository: SettingsRepository,
    private val appScope: CoroutineScope,
) {

    /**
     * Set to running when a sync has targets, and updated with the kind and the row count during
     * each playlist pass. It ends with running false, carrying an error message when the
     * background sync failed.
     */
    private val _sync = MutableStateFlow(VodSyncState())
    val sync: StateFlow<VodSyncState> = _sync.asStateFlow()

    /**
     * Serializes syncXtream runs. A second run waits, then re-selects its targets, so an unforced
     * repeat finds none once vodUpdated and the synced language are set.
     */
    private val syncLock = Mutex()

    // Bumped whenever the library changes.
    private val _version = MutableStateFlow(0)
    /**
     * Incremented after each successful syncXtream run and after each replaceM3u. A failed sync
     * leaves it unchanged.
     */
    val version: StateFlow<Int> = _version.asStateFlow()

    // Browse
    suspend fun categories(kind: VodKind): List<VodCategoryRow> =
        withContext(Dispatchers.IO) { vodDao.categories(kind.code) }

    /**
     * The category is matched as the stored category name, which is the server's category_name or
     * UNCATEGORIZED.
     */
    suspend fun inCategory(kind: VodKind, category: String): List<VodItem> =
        withContext(Dispatchers.IO) { vodDao.inCategory(kind.code, category).map { it.toDomain() } }

    suspend fun recentlyAdded(kind: VodKind, limit: Int = 300): List<VodItem> = withContext(Dispatchers.IO) {
        vodDao.recentlyAdded(kind.code, limit).map { it.toDomain() }
    }

    /** Items whose release year lies between last year and next year. */
    suspend fun latestReleases(kind: VodKind, limit: Int = 20): List<VodItem> = withContext(Dispatchers.IO) {
        // The DAO gets the current calendar year minus one and plus one as its bounds.
        val now = java.util.Calendar.getInstance()
        val y = now.get(java.util.Calendar.YEAR)
        vodDao.latest(kind.code, y - 1, y + 1, limit).map { it.toDomain() }
    }

    /** Top rated from the last year, or of all time when that is empty. */
    suspend fun topRated(kind: VodKind, limit: Int = 20): List<VodItem> = withContext(Dispatchers.IO) {
        // Epoch seconds minus 365 × 24 × 3600 = 31,536,000 seconds. If no row passes that bound,
        // the query runs again with 0, which lifts the time limit.
        val yearAgo = System.currentTimeMillis() / 1000 - 365L * 24 * 3600
        vodDao.topRated(kind.code, yearAgo, limit).ifEmpty { vodDao.topRated(kind.code, 0, limit) }
            .map { it.toDomain() }
    }

    /** Titles with recent watch progress. */
    fun observeRecentlyViewed(limit: Int = 20): Flow<List<VodItem>> =
        progressDao.observeAllRecent()
            .map { recs ->
                recs.distinctBy { it.vodKey }
                    .take(limit)
                    .mapNotNull { r -> vodDao.get(r.vodKey)?.toDomain() }
            }

    suspend fun search(kind: VodKind, query: String): List<VodItem> = withContext(Dispatchers.IO) {
        // Only surrounding whitespace is removed from the query, and results are capped at 300.
        vodDao.search(kind.code, query.trim(), 300).map { it.toDomain() }
    }

    suspend fun count(kind: VodKind): Int = withContext(Dispatchers.IO) { vodDao.count(kind.code) }

    suspend fun get(key: String): VodItem? = withContext(Dispatchers.IO) { vodDao.get(key)?.toDomain() }

    fun observeFavorites(kind: VodKind): Flow<List<VodItem>> =
        vodDao.observeFavorites(kind.code).map { list -> list.map { it.toDomain() } }

    fun observeIsFavorite(key: String): Flow<Boolean> = vodDao.observeIsFavorite(key)

    suspend fun setFavorite(key: String, favorite: Boolean) {
        // A favorite carries the time it was added. Clearing removes it by key alone.
        if (favorite) vodDao.addFavorite(VodFavoriteEntity(key, System.currentTimeMillis()))
        else vodDao.removeFavorite(key)
    }

    // Sync
    fun syncInBackground(force: Boolean = false, playlistId: Long? = null) {
        // Runs in appScope, so the sync outlives the caller. Any exception from syncXtream is
        // caught here rather than thrown to the caller.
        appScope.launch {
            runCatching { syncXtream(force, playlistId) }
                .onFailure {
                    // Redact playlist credentials from the message before logging and surfacing it.
                    val msg = runCatching { playlistDao.getManaged() }.getOrNull()
                        ?.let { p -> PlaylistRepository.redact(it.message, p) } ?: it.message
                    // The managed playlist is looked up only to redact its credentials from the
                    // message. If that lookup fails or finds none, the raw message is used.
                    Log.w(TAG, "VOD sync failed: ${it.javaClass.simpleName}: $msg")
                    // When the exception has no message, the state shows "Sync failed".
                    _sync.update { s -> s.copy(running = false, error = msg ?: "Sync failed") }
                }
        }
    }

    private suspend fun syncXtream(force: Boolean, playlistId: Long?): Unit = withContext(Dispatchers.IO) {
      // The whole selection-and-sync pass runs under the lock, and withLock releases it when an
      // exception escapes.
      syncLock.withLock {
        val language = settingsRepository.current().contentLanguage
        // Re-fetch when the active content language changed since the last sync.
        val languageChanged = (settingsRepository.vodSyncedLanguage() ?: "ALL") != language.name
        // Only Xtream playlists are chosen, narrowed to playlistId when one is given. Each must be
        // forced, have a language change pending, or never have synced (vodUpdated 0).
        val targets = playlistDao.getAll()
            .filter { it.type == PlaylistType.XTREAM && (playlistId == null || it.id == playlistId) }
            .filter { force || languageChanged || it.vodUpdated == 0L }
        // With no targets, sync state and version are left unchanged, including an earlier error.
        if (targets.isEmpty()) return@withLock
        // Replacing the whole state clears any earlier error at the start of the run.
        _sync.value = VodSyncState(running = true)
        for (p in targets) {
            // Movies are fully synced before series. An exception in either stops the loop, so
            // later playlists and the language record are skipped.
            syncPlaylist(p, VodKind.MOVIE)
            syncPlaylist(p, VodKind.SERIES)
            // vodUpdated is written onto a freshly read row, so its other fields come from what is
            // stored now. If the playlist no longer exists, nothing is written.
            playlistDao.get(p.id)?.let {
                playlistDao.update(it.copy(vodUpdated = System.currentTimeMillis()))
            }
        }
        // The language is recorded only after every target succeeds. A mid-way failure keeps
        // languageChanged true for the next run.
        settingsRepository.setVodSyncedLanguage(language)
        _sync.value = VodSyncState(running = false)
        _version.update { it + 1 }
      }
    }

    /**
     * Syncs one kind for one playlist. It first maps categories, then streams the item list into
     * batched inserts. Last, it deletes rows of this kind from this playlist whose syncStamp is
     * older than this run's start time.
     */
    private suspend fun syncPlaylist(p: PlaylistEntity, kind: VodKind) {
        val server = XtreamParsing.normalizeServer(p.url)
        val user = p.username.orEmpty()
        val pass = p.password.orEmpty()
        val api = "$server/player_api.php"
        val started = System.currentTimeMillis()
        // The count restarts at 0 for each kind, so the UI sees per-kind progress.
        _sync.value = VodSyncState(running = true, kind = kind, count = 0)

        // Categories
        val catAction = if (kind == VodKind.MOVIE) "get_vod_categories" else "get_series_categories"
        // Maps category_id to the category name and the category's index in the server list.
        // Entries skipped for missing ids still use up an index, so orders can have gaps.
        val categories = HashMap<String, Pair<String, Int>>()
        (xtreamApi.action(api, user, pass, catAction) as? JsonArray)?.forEachIndexed { i, el ->
            val o = el as? JsonObject ?: return@forEachIndexed
            val id = XtreamParsing.str(o, "category_id") ?: return@forEachIndexed
            // A category with no name is stored under UNCATEGORIZED but keeps its index.
            categories[id] = (XtreamParsing.str(o, "category_name") ?: UNCATEGORIZED) to i
        }

        // Items, streamed and filtered by the active content language before insertion.
        val language = settingsRepository.current().contentLanguage
        val listAction = if (kind == VodKind.MOVIE) "get_vod_streams" else "get_series"
        val batch = ArrayList<VodEntity>(BATCH)
        var count = 0
        // use closes the response body even when decoding throws. ARRAY_WRAPPED decoding pulls one
        // object at a time from the top-level array, so the full list is never held in memory.
        xtreamApi.streamAction(api, user, pass, listAction).use { body ->
            val iter = json.decodeToSequence<JsonObject>(
                body.byteStream(),
                DecodeSequenceMode.ARRAY_WRAPPED,
            ).iterator()
            while (iter.hasNext()) {
                val o = iter.next()
                val entity = if (kind == VodKind.MOVIE) {
                    movieRow(o, p.id, server, user, pass, categories, count, started)
                } else {
                    seriesRow(o, p.id, categories, count, started)
                } ?: continue
                // Dropped items do not advance count, so sortOrder stays contiguous over the
                // kept rows: 0, 1, 2…
                if (!language.allows(entity.category, entity.name)) continue // wrong language — drop
                batch.add(entity)
                count++
                if (batch.size >= BATCH) {
                    // A copy is inserted because the batch is cleared and reused right after.
                    vodDao.insertAll(batch.toList())
                    batch.clear()
                    // Progress is published once per BATCH (1000) kept rows, not per item.
                    _sync.update { it.copy(count = count) }
                }
            }
        }
        // The final partial batch is passed as is, since it is not reused.
        if (batch.isNotEmpty()) vodDao.insertAll(batch)

        // Nothing fetched at all: keep the existing rows of this kind.
        if (count == 0 && categories.isEmpty()) return
        // Every row written in this run carries syncStamp = started, so this removes rows of this
        // kind that the server no longer lists. It also removes rows that the language filter
        // dropped.
        val removed = vodDao.deleteStale(p.id, kind.code, started)
        Log.i(TAG, "Synced ${kind.plural} for '${p.name}': $count items, $removed removed, ${System.currentTimeMillis() - started}ms")
    }

    /**
     * Builds a movie row, or returns null without stream_id or name. For playlist 3 and stream 42
     * with extension mkv, the key is "3:0:42" and the URL is server/movie/user/pass/42.mkv. An
     * unknown category gets UNCATEGORIZED with order Int.MAX_VALUE, and a non-numeric added
     * becomes 0.
     */
    private fun movieRow(
        o: JsonObject, pid: Long, server: String, user: String, pass: String,
        cats: Map<String, Pair<String, Int>>, order: Int, stamp: Long,
    ): VodEntity? {
        val sid = XtreamParsing.str(o, "stream_id") ?: return null
        val name = XtreamParsing.str(o, "name") ?: return null
        val ext = XtreamParsing.str(o, "container_extension") ?: "mp4"
        val cat = XtreamParsing.str(o, "category_id")?.let { cats[it] }
        // The year comes only from a parenthesized year in the name, since no date is passed.
        return VodEntity(
            key = "$pid:0:$sid", playlistId = pid, kind = VodKind.MOVIE.code, remoteId = sid, name = name,
            category = cat?.first ?: UNCATEGORIZED, categoryOrder = cat?.second ?: Int.MAX_VALUE,
            poster = XtreamParsing.str(o, "stream_icon"),
            rating = XtreamParsing.str(o, "rating"),
            year = yearOf(name, null),
            added = XtreamParsing.str(o, "added")?.toLongOrNull() ?: 0L,
            streamUrl = "$server/movie/$user/$pass/$sid.$ext",
            plot = null,
            genre = null,
            sortOrder = order, syncStamp = stamp,
        )
    }

    /**
     * Builds a series row, or returns null without series_id or name, with key "pid:1:series_id".
     * It has no stream URL, since episodes are fetched later by seriesInfo. The year falls back to
     * releaseDate or release_date, and added comes from last_modified.
     */
    private fun seriesRow(
        o: JsonObject, pid: Long, cats: Map<String, Pair<String, Int>>, order: Int, stamp: Long,
    ): VodEntity? {
        val sid = XtreamParsing.str(o, "series_id") ?: return null
        val name = XtreamParsing.str(o, "name") ?: return null
        val cat = XtreamParsing.str(o, "category_id")?.let { cats[it] }
        return VodEntity(
            key = "$pid:1:$sid", playlistId = pid, kind = VodKind.SERIES.code, remoteId = sid, name = name,
            category = cat?.first ?: UNCATEGORIZED, categoryOrder = cat?.second ?: Int.MAX_VALUE,
            poster = XtreamParsing.str(o, "cover"),
            rating = XtreamParsing.str(o, "rating"),
            year = yearOf(name, XtreamParsing.str(o, "releaseDate") ?: XtreamParsing.str(o, "release_date")),
            added = XtreamParsing.str(o, "last_modified")?.toLongOrNull() ?: 0L,
            streamUrl = null,
            plot = XtreamParsing.str(o, "plot"),
            genre = XtreamParsing.str(o, "genre"),
            sortOrder = order, syncStamp = stamp,
        )
    }

    // M3U

    /** Replaces an M3U playlist's VOD library with the given movie and episode entries. */
    suspend fun replaceM3u(playlistId: Long, allMovies: List<M3uVodEntry>, allEpisodes: List<M3uVodEntry>): Unit = withContext(Dispatchers.IO) {
        // The active content language is applied by filtering on the entry's group and title.
        val language = settingsRepository.current().contentLanguage
        // Filtering happens before any index is given, so sortOrder and added stay contiguous over
        // the kept entries.
        val movies = allMovies.filter { language.allows(it.group, it.name) }
        val episodes = allEpisodes.filter { language.allows(it.group, it.name) }
        val stamp = System.currentTimeMillis()
        // Group order is shared by movies and series in first-seen order. Groups A, B, A get 0, 1,
        // 0, and a group first met among episodes is numbered after every movie group.
        var groupOrder = HashMap<String, Int>()
        fun orderOf(g: String) = groupOrder.getOrPut(g) { groupOrder.size }
        // Movies: keyed by their direct URL.
        val movieRows = ArrayList<VodEntity>(movies.size)
        movies.forEachIndexed { i, m ->
            movieRows.add(VodEntity(
                key = "$playlistId:0:${m.url}", playlistId = playlistId, kind = VodKind.MOVIE.code, remoteId = m.url,
                name = m.name, category = m.group, categoryOrder = orderOf(m.group), poster = m.logo,
                rating = null, year = yearOf(m.name, null), added = stamp - i,
                streamUrl = m.url, plot = null, genre = null, sortOrder = i, syncStamp = stamp,
            ))
        }
        movieRows.chunked(BATCH).forEach { vodDao.insertAll(it) }
        // Runs after the inserts, so it removes only movie rows not rewritten with this stamp.
        vodDao.deleteStale(playlistId, VodKind.MOVIE.code, stamp)
        // Series + episodes grouped by (show, group).
        vodDao.deleteEpisodes(playlistId)
        val shows = LinkedHashMap<String, MutableList<Pair<M3uVodEntry, Triple<String, Int, Int>>>>()
        for (e in episodes) {
            val parsed = parseEpisode(e.name)
            // The NUL character separates show and group, so one show name in two groups becomes
            // two series. "Show S01E02" in group Drama parses to ("Show", 1, 2) under key "Show" +
            // NUL + "Drama".
            shows.getOrPut(parsed.first + "\u0000" + e.group) { mutableListOf() }.add(e to parsed)
        }
        val seriesRows = ArrayList<VodEntity>()
        val episodeRows = ArrayList<EpisodeEntity>()
        var si = 0
        for (list in shows.values) {
            // The show name and group come from the first entry, which all entries in the list
            // share.
            val show = list.first().second.first
            val group = list.first().first.group
            // For example, playlist 5, group Drama and show Show give "5:1:Drama/Show".
            val sKey = "$playlistId:1:${group}/$show"
            seriesRows.add(VodEntity(
                key = sKey, playlistId = playlistId, kind = VodKind.SERIES.code, remoteId = "$group/$show", name = show,
                category = group, categoryOrder = orderOf(group),
                poster = list.firstNotNullOfOrNull { it.first.logo }, rating = null,
                year = yearOf(show, null), added = stamp - si,
                streamUrl = null, plot = null, genre = null, sortOrder = si, syncStamp = stamp,
            ))
            // An episode's sortOrder is its index in input order within the show, not its season
            // or episode number.
            list.forEachIndexed { idx, (m, parsed) ->
                episodeRows.add(EpisodeEntity(
                    playlistId = playlistId,
                    seriesKey = sKey, season = parsed.second, episode = parsed.third,
                    title = m.name, url = m.url, image = m.logo, sortOrder = idx,
                ))
            }
            si++
        }
        seriesRows.chunked(BATCH).forEach { vodDao.insertAll(it) }
        episodeRows.chunked(BATCH).forEach { vodDao.insertEpisodes(it) }
        // Series rows from an earlier stamp are removed only after the new rows are in. This path
        // does not take syncLock and does not touch sync.
        vodDao.deleteStale(playlistId, VodKind.SERIES.code, stamp)
        _version.update { it + 1 }
    }

    // Playback progress
    fun observeContinue(kind: VodKind): Flow<List<ContinueItem>> =
        ContinueFlow(progressDao.observeRecent(kind.code), this)

    /** Flow of every resume entry for one title (all episodes when a series), keyed for lookup. */
    fun observeProgress(vodKey: String): Flow<Map<String, WatchProgressEntity>> =
        progressDao.observeForVod(vodKey).map { list -> list.associateBy { it.key } }

    /** Clear every resume entry for a title (the movie, or all its episodes). */
    suspend fun clearProgress(vodKey: String): Unit = withContext(Dispatchers.IO) { progressDao.deleteForVod(vodKey) }

    suspend fun progress(key: String): WatchProgressEntity? = withContext(Dispatchers.IO) { progressDao.get(key) }

    suspend fun saveProgress(p: Playable, positionMs: Long, durationMs: Long): Unit = withContext(Dispatchers.IO) {
        // The helper takes duration before position, which is the reverse of this method's
        // parameters.
        saveProgressRecord(this@VodRepository, durationMs, positionMs, p)
    }

    // Details
    suspend fun movieDetail(item: VodItem): VodDetail = withContext(Dispatchers.IO) {
        val p = playlistDao.get(item.playlistId)
        val fallback = VodDetail(
            plot = item.plot, genre = item.genre, cast = null, director = null, releaseDate = item.year,
            durationText = null, rating = item.rating, backdrop = null, poster = item.poster, trailerYoutubeId = null,
        )
        // A missing or non-Xtream playlist gets the detail built from stored item fields.
        if (p == null || p.type != PlaylistType.XTREAM) return@withContext fallback
        // A failed request, a non-object reply or a missing info object all return the fallback
        // instead of throwing.
        val info = runCatching {
            val (api, user, pass) = creds(p)
            (xtreamApi.action(api, user, pass, "get_vod_info", mapOf("vod_id" to item.remoteId)) as? JsonObject)
                ?.get("info") as? JsonObject
        }.getOrNull() ?: return@withContext fallback
        detailOf(info, fallback)
    }

    suspend fun seriesInfo(item: VodItem): SeriesInfo = withContext(Dispatchers.IO) {
        // Unlike movieDetail, this throws when the playlist is missing or the server returns no
        // object.
        val p = playlistDao.get(item.playlistId) ?: throw IOException("Playlist not found")
        val fallback = VodDetail(
            plot = item.plot, genre = item.genre, cast = null, director = null, releaseDate = item.year,
            durationText = null, rating = item.rating, backdrop = null, poster = item.poster, trailerYoutubeId = null,
        )
        if (p.type != PlaylistType.XTREAM) {
            // M3U series: episodes come from the local catalog.
            val all = vodDao.episodes(item.key).map {
                // M3U episodes use their database row id as their id, and have no plot or
                // duration.
                Episode(it.id.toString(), it.season, it.episode, it.title, plot = null, durationText = null, image = it.image, streamUrl = it.url)
            }
            // Seasons are the distinct season numbers in ascending order.
            return@withContext SeriesInfo(fallback, all.map { it.season }.distinct().sorted(), all)
        }
        val (api, user, pass) = creds(p)
        val server = XtreamParsing.normalizeServer(p.url)
        val root = xtreamApi.action(api, user, pass, "get_series_info", mapOf("series_id" to item.remoteId)) as? JsonObject
            ?: throw IOException("No information for this series")
        val detail = (root["info"] as? JsonObject)?.let { detailOf(it, fallback) } ?: fallback
        // The episodes field may be an object whose values are per-season arrays, or an array of
        // arrays. Any other shape gives no episodes.
        val groups = root["episodes"]?.let { v ->
            when (v) {
                is JsonObject -> v.values
                is JsonArray -> v
                else -> emptyList()
            }
        } ?: emptyList()
        // Groups that are not arrays, and elements without an object shape or an id, add nothing.
        val episodes = groups.flatMap { (it as? JsonArray) ?: emptyList() }
            .mapNotNull { el ->
                val o = el as? JsonObject ?: return@mapNotNull null
                val epId = XtreamParsing.str(o, "id") ?: return@mapNotNull null
                val info = o["info"] as? JsonObject
                // A missing or non-numeric season defaults to 1, an episode number to 0, and a
                // title to "Episode".
                val season = XtreamParsing.str(o, "season")?.toIntOrNull() ?: 1
                val number = XtreamParsing.str(o, "episode_num")?.toIntOrNull() ?: 0
                val title = XtreamParsing.str(o, "title") ?: "Episode"
                Episode(
                    id = epId, season = season, number = number,
                    title = cleanEpisodeTitle(title, item.name),
                    plot = info?.let { XtreamParsing.str(it, "plot") },
                    durationText = info?.let { XtreamParsing.str(it, "duration") }?.let { shortDuration(it) },
                    image = info?.let { XtreamParsing.str(it, "movie_image") },
                    streamUrl = "$server/series/$user/$pass/$epId.${XtreamParsing.str(o, "container_extension") ?: "mp4"}",
                )
            }
            .sortedWith(compareBy({ it.season }, { it.number }))
        SeriesInfo(detail, episodes.map { it.season }.distinct().sorted(), episodes)
    }

    /**
     * Returns the API endpoint, the username and the password, with missing credentials passed as
     * empty strings.
     */
    private fun creds(p: PlaylistEntity): Triple<String, String, String> =
        Triple(
            "${XtreamParsing.normalizeServer(p.url)}/player_api.php",
            p.username.orEmpty(),
            p.password.orEmpty(),
        )

    /**
     * Each field takes the first key the server supplied, else the stored value. Cast is trimmed
     * of spaces and trailing commas. A duration like "00:42:10" becomes "42m", and without one, an
     * episode_run_time of 45 becomes "45m".
     */
    private fun detailOf(info: JsonObject, fallback: VodDetail): VodDetail = VodDetail(
        plot = XtreamParsing.str(info, "plot") ?: XtreamParsing.str(info, "description") ?: fallback.plot,
        genre = XtreamParsing.str(info, "genre") ?: fallback.genre,
        cast = (XtreamParsing.str(info, "cast") ?: XtreamParsing.str(info, "actors"))?.trim()?.trimEnd(','),
        director = XtreamParsing.str(info, "director"),
        releaseDate = XtreamParsing.str(info, "releasedate") ?: XtreamParsing.str(info, "releaseDate")
            ?: XtreamParsing.str(info, "release_date") ?: fallback.releaseDate,
        durationText = XtreamParsing.str(info, "duration")?.let { shortDuration(it) }
            ?: XtreamParsing.str(info, "episode_run_time")?.toIntOrNull()?.takeIf { it > 0 }?.let { "${it}m" },
        rating = XtreamParsing.str(info, "rating") ?: fallback.rating,
        backdrop = firstUrl(info["backdrop_path"]),
        poster = XtreamParsing.str(info, "cover_big") ?: XtreamParsing.str(info, "movie_image")
            ?: XtreamParsing.str(info, "cover") ?: fallback.poster,
        trailerYoutubeId = XtreamParsing.str(info, "youtube_trailer"),
    )

    companion object {
        private const val TAG = "VodRepository"
        // Rows per insert call, and the interval of sync count updates.
        private const val BATCH = 1000
        const val UNCATEGORIZED = "Uncategorized"
        private val YEAR = Regex("\\((19|20)\\d{2}\\)")
        // Lazily captures the show name, skips the separators, then reads a season of 1–2 digits
        // and an episode of 1–4 digits.
        private val EPISODE = Regex("^(.*?)[\\s._\\-|:]*[Ss](\\d{1,2})\\s*[Ee](\\d{1,4})")

        /** First plausible 19xx/20xx found in the title, else the leading 4 digits of a date. */
        fun yearOf(name: String, date: String?): String? {
            // A parenthesized 19xx or 20xx year in the name wins over the date and is returned
            // without its parentheses.
            YEAR.find(name)?.let { return it.value.trim('(', ')') }
            // Only a date whose first four characters are all digits gives a year.
            date?.take(4)?.takeIf { it.length == 4 && it.all(Char::isDigit) }?.let { return it }
            return null
        }

        /** Splits an episode name into (show, season, episode); season 1 and episode 0 when no code is found. */
        fun parseEpisode(name: String): Triple<String, Int, Int> {
            // "Show.S02E05" gives ("Show", 2, 5). A name with no code gives (name, 1, 0).
            val m = EPISODE.find(name) ?: return Triple(name.trim(), 1, 0)
            // When the code starts the name, the empty capture is replaced by the whole trimmed
            // name.
            val show = m.groupValues[1].trim().ifEmpty { name.trim() }
            // The digit limits in the pattern keep both numbers within Int range.
            return Triple(show, m.groupValues[2].toInt(), m.groupValues[3].toInt())
        }

        /** Drops the SxxEyy code, or a leading show name, from an episode title. */
        fun cleanEpisodeTitle(title: String, show: String): String {
            // "Show S01E03 - Pilot" captures "Pilot".
            val afterCode = Regex("[Ss]\\d{1,2}\\s*[Ee]\\d{1,4}\\s*[-:|]?\\s*(.*)$").find(title)
                ?.groupValues?.get(1)?.trim()
            return when {
                !afterCode.isNullOrBlank() -> afterCode
                // If nothing follows a code, a leading show name is removed: "Show - Pilot" with
                // show "Show" gives "Pilot". When nothing is left, the original title is returned.
                title.startsWith(show) -> title.removePrefix(show).trim(' ', '-', ':', '|').ifBlank { title }
                else -> title
            }
        }

        fun shortDuration(text: String): String? {
            // Parts that are not integers are dropped before counting, so only three numeric parts
            // count as h:m:s.
            val parts = text.split(':').mapNotNull { it.trim().toIntOrNull() }
            if (parts.size == 3) {
                val (h, m) = parts[0] to parts[1]
                // "01:45:00" gives "1h 45m", "00:42:10" gives "42m", and "00:00:30" gives null.
                // Seconds are ignored.
                return when { h == 0 && m == 0 -> null; h == 0 -> "${m}m"; else -> "${h}h ${m}m" }
            }
            // Any other text is returned unchanged, and blank text gives null.
            return text.takeIf { it.isNotBlank() }
        }

        // For an array, the first string element starting with "http" is returned. For a
        // primitive, the first http(s) URL is taken, ending at a quote, bracket, comma or
        // whitespace, so a stringified array also yields its first URL.
        fun firstUrl(el: JsonElement?): String? = when (el) {
            is JsonArray -> el.mapNotNull { (it as? JsonPrimitive)?.content }.firstOrNull { it.startsWith("http") }
            is JsonPrimitive -> Regex("""https?://[^'"\],\s]+""").find(el.content)?.value
            else -> null
        }

        /** Whether an M3U stream URL looks like a movie. */
        fun isM3uMovie(url: String): Boolean {
            // The path is matched when it parses, otherwise the whole URL, lowercased in both
            // cases.
            val path = Uri.parse(url).path?.lowercase(Locale.ROOT) ?: url.lowercase(Locale.ROOT)
            // A /movie/ path segment or an .mkv, .mp4 or .avi ending counts as a movie.
            return "/movie/" in path || path.endsWith(".mkv") || path.endsWith(".mp4") || path.endsWith(".avi")
        }

        /** Whether an M3U stream URL looks like a series episode. */
        fun isM3uEpisode(url: String): Boolean =
            "/series/" in (Uri.parse(url).path?.lowercase(Locale.ROOT) ?: url.lowercase(Locale.ROOT))
    }
}

/**
 * True past 30 seconds when the duration is unknown (0 or less), or when the position is under 95%
 * with more than 2 minutes left. With a duration of 600,000 ms, a position of 400,000 counts. A
 * position of 500,000 does not, since only 100,000 ms remain.
 */
val WatchProgressEntity.isInProgress: Boolean
    get() =
        positionMs > 30_000 && (
            durationMs <= 0 ||
                (positionMs < durationMs * 0.95 && durationMs - positionMs > 120_000)
        )
