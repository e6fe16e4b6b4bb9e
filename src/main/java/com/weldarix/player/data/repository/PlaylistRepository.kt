package com.weldarix.player.data.repository

import com.weldarix.player.compat.Context
import com.weldarix.player.compat.Log
import com.weldarix.player.compat.Uri
import com.weldarix.player.data.db.ChannelDao
import com.weldarix.player.data.db.ChannelEntity
import com.weldarix.player.data.db.PlaylistDao
import com.weldarix.player.data.db.PlaylistEntity
import com.weldarix.player.data.db.PlaylistType
import com.weldarix.player.data.parser.M3uParser
import com.weldarix.player.data.remote.XtreamApi
import com.weldarix.player.data.remote.XtreamParsing
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.DecodeSequenceMode
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeToSequence
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.net.URI
import java.util.concurrent.CancellationException
import kotlin.collections.ArrayDeque

class PlaylistRepository(
    private val context: Context,
    private val okHttp: OkHttpClient,
    private val json: Json,
    private val xtreamApi: XtreamApi,
    private val playlistDao: PlaylistDao,
    private val channelDao: ChannelDao,
    private val epgRepository: EpgRepository,
    private val settings: SettingsRepository,
    private val vodRepository: VodRepository,
) {
    fun observePlaylists(): Flow<List<PlaylistEntity>> = playlistDao.observeAll()
    suspend fun getAll(): List<PlaylistEntity> = playlistDao.getAll()
    suspend fun get(id: Long): PlaylistEntity? = playlistDao.get(id)
    suspend fun count(): Int = playlistDao.count()

    suspend fun save(playlist: PlaylistEntity): Long {
        // Managed playlists are OpenTV's to manage — never edit them here.
        if (playlist.managed ||
            (playlist.id != 0L && playlistDao.get(playlist.id)?.managed == true)
        ) throw IOException("This playlist is managed by your OpenTV subscription.")
        if (playlist.type == PlaylistType.M3U_FILE) {
            persistUriPermission(playlist.url)
        }
        return if (playlist.id == 0L) playlistDao.insert(playlist) else {
            playlistDao.update(playlist)
            playlist.id
        }
    }

    suspend fun delete(playlist: PlaylistEntity) {
        // Managed playlists come and go with the subscription, not by hand.
        if (playlist.managed || playlistDao.get(playlist.id)?.managed == true) return
        playlistDao.delete(playlist)
    }

    /** The subscription-managed playlist, if one exists. */
    suspend fun managed(): PlaylistEntity? = playlistDao.getManaged()

    /**
     * Inserts or updates the single app-managed Xtream playlist so it always
     * mirrors the current subscription credentials. Returns its id, and whether
     * it is new or its credentials/URL changed (and therefore needs importing).
     */
    suspend fun upsertManaged(
        server: String,
        username: String,
        password: String,
    ): Pair<Long, Boolean> {
        val url = server.trim().trimEnd('/')
        val existing = playlistDao.getManaged()
        return if (existing == null) {
            val id = playlistDao.insert(
                PlaylistEntity(
                    name = MANAGED_NAME,
                    type = PlaylistType.XTREAM,
                    url = url,
                    username = username,
                    password = password,
                    managed = true,
                ),
            )
            id to true
        } else {
            val changed =
                existing.url != url || existing.username != username || existing.password != password
            // Name and type are restored even without a credential change, but that alone does not
            // request a re-import.
            if (changed || existing.name != MANAGED_NAME || existing.type != PlaylistType.XTREAM) {
                playlistDao.update(
                    existing.copy(
                        name = MANAGED_NAME,
                        type = PlaylistType.XTREAM,
                        url = url,
                        epgUrl = null,
                        username = username,
                        password = password,
                        // Drop the stale EPG link if the provider/server changed.
                        detectedEpgUrl = if (changed) null else existing.detectedEpgUrl,
                    ),
                )
            }
            // A playlist with lastUpdated 0 has never been imported, so it needs importing even
            // when its credentials are unchanged.
            existing.id to (changed || existing.lastUpdated == 0L)
        }
    }

    /**
     * Reconcile channels with the source and return a summary. Existing rows keep
     * their id (so favorites survive); URLs still present are updated in
     * place, gone URLs are deleted.
     */
    suspend fun import(playlistId: Long, onProgress: (Int) -> Unit = {}): ImportResult {
        val playlist = playlistDao.get(playlistId) ?: throw IOException("Playlist not found")
        // Managed: never report a raw error string (it can echo the credential URL).
        if (!playlist.managed) return importPlaylist(playlist, onProgress)
        return try {
            importPlaylist(playlist, onProgress)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Matches the message thrown when Xtream auth is not 1, so a bad login gets its own
            // wording.
            val safe = if (e.message?.startsWith("Login failed") == true) {
                "Couldn't sign in to the OpenTV channels. Message us if this keeps happening."
            } else {
                "Couldn't load the OpenTV channels: ${redact(e.message ?: e.javaClass.simpleName, playlist)}"
            }
            throw IOException(safe)
        }
    }

    private suspend fun importPlaylist(playlist: PlaylistEntity, onProgress: (Int) -> Unit): ImportResult =
        withContext(Dispatchers.IO) {
            val started = System.currentTimeMillis()
            // Existing rows indexed by stream URL. The same URL can appear more than
            // once in a source, so each URL maps to a FIFO queue of its existing rows —
            // the Nth occurrence gets the Nth row, and only the surplus occurrences are
            // inserted fresh.
            val existing = channelDao.getForPlaylist(playlist.id)
            // Capacity of twice the row count keeps the map from resizing at the default load
            // factor while it is filled.
            val pool = HashMap<String, ArrayDeque<ChannelEntity>>(existing.size * 2)
            for (ch in existing) pool.getOrPut(ch.streamUrl) { ArrayDeque() }.addLast(ch)
            val keptIds = HashSet<Long>()

            val batch = ArrayList<ChannelEntity>(BATCH)
            var total = 0
            var skipped = 0
            var detectedEpg: String? = null
            // Movie/episode VOD references found while parsing an M3U — collected and
            // routed to VodRepository instead of being imported as channels.
            val m3uMovies = ArrayList<M3uVodEntry>()
            val m3uEpisodes = ArrayList<M3uVodEntry>()

            suspend fun flush() {
                if (batch.isEmpty()) return
                // A copy is passed because the batch is cleared and reused straight after.
                channelDao.upsertAll(batch.toList())
                batch.clear()
                onProgress(total)
            }

            suspend fun add(
                name: String, group: String, logo: String?, url: String,
                tvgId: String?, userAgent: String?, referrer: String?,
            ) {
                // Takes the oldest unclaimed row for this URL; once the queue is empty, further
                // duplicates become new rows with id 0, which the upsert inserts.
                val row = pool[url]?.removeFirstOrNull() // null → genuinely new row
                if (row != null) keptIds.add(row.id)
                batch.add(
                    ChannelEntity(
                        id = row?.id ?: 0,
                        playlistId = playlist.id,
                        name = name,
                        groupTitle = group,
                        logoUrl = logo,
                        streamUrl = url,
                        tvgId = tvgId,
                        sortOrder = total++,
                        // Keep user state for channels that survived the refresh.
                        isFavorite = row?.isFavorite ?: false,
                        isHidden = row?.isHidden ?: false,
                        userAgent = userAgent,
                        referrer = referrer,
                        epgId = row?.epgId,
                        favoriteOrder = row?.favoriteOrder ?: 0,
                    ),
                )
                if (batch.size >= BATCH) flush()
            }

            val ua = settings.current().userAgentOrDefault

            when (playlist.type) {
                PlaylistType.M3U_URL, PlaylistType.M3U_FILE -> {
                    val stream = if (playlist.type == PlaylistType.M3U_FILE || playlist.url.startsWith("content://")) {
                        context.contentResolver.openInputStream(Uri.parse(playlist.url))
                            ?: throw IOException("Cannot open the playlist file")
                    } else {
                        val resp = okHttp.newCall(
                            Request.Builder().url(playlist.url.trim()).header("User-Agent", ua).build(),
                        ).execute()
                        // The response is closed here because on success its body is closed by the
                        // reader's use block instead.
                        if (!resp.isSuccessful) {
                            resp.close()
                            throw IOException("Download failed: HTTP ${resp.code}")
                        }
                        resp.body?.byteStream() ?: throw IOException("Empty response")
                    }
                    val stats = stream.bufferedReader().use { reader ->
                        M3uParser().parse(reader) { e ->
                            // Movie/episode VOD references live alongside the live
                            // channels in one M3U; divert them to VOD rather than
                            // importing them as channels.
                            when {
                                VodRepository.isM3uEpisode(e.url) ->
                                    m3uEpisodes.add(M3uVodEntry(e.name, e.group, e.logo, e.url))
                                VodRepository.isM3uMovie(e.url) ->
                                    m3uMovies.add(M3uVodEntry(e.name, e.group, e.logo, e.url))
                                else -> add(e.name, e.group, e.logo, e.url, e.tvgId ?: e.tvgName, e.userAgent, e.referrer)
                            }
                        }
                    }
                    skipped = stats.skipped
                    detectedEpg = stats.epgUrl
                    // Thrown before VOD replacement and before stale-row deletion, so an empty or
                    // invalid source leaves existing channels and VOD untouched. A source with
                    // only VOD entries is accepted.
                    if (total == 0 && m3uMovies.isEmpty() && m3uEpisodes.isEmpty()) {
                        throw IOException("No channels found. Is this a valid M3U playlist?")
                    }
                    // Replace this source's VOD library (movies + episodes) with what the
                    // M3U yielded.
                    vodRepository.replaceM3u(playlist.id, m3uMovies, m3uEpisodes)
                }
                PlaylistType.XTREAM -> {
                    val server = XtreamParsing.normalizeServer(playlist.url)
                    val user = playlist.username.orEmpty()
                    val pass = playlist.password.orEmpty()
                    val api = "$server/player_api.php"

                    val info = xtreamApi.userInfo(api, user, pass)
                    val auth = info["user_info"]?.jsonObject?.get("auth")?.jsonPrimitive
                        ?.let { it.intOrNull ?: it.content.toIntOrNull() }
                    if (auth != 1) throw IOException("Login failed. Check the server URL, username and password.")

                    val categories = (xtreamApi.liveCategories(api, user, pass) as? JsonArray)
                        ?.mapNotNull { (it as? JsonObject)?.let(XtreamParsing::category) }
                        ?.associate { it.id to it.name }.orEmpty()

                    // Only the exact value "m3u8" selects HLS; anything else, including null,
                    // falls back to ts.
                    val ext = if (playlist.xtreamOutput == "m3u8") "m3u8" else "ts"
                    xtreamApi.liveStreams(api, user, pass).use { body ->
                        for (obj in json.decodeToSequence<JsonObject>(body.byteStream(), DecodeSequenceMode.ARRAY_WRAPPED)) {
                            val s = XtreamParsing.stream(obj)
                            // Entries the parser rejects are counted as skipped instead of
                            // aborting the import.
                            if (s == null) {
                                skipped++
                                continue
                            }
                            val group = s.categoryId?.let { categories[it] } ?: "Uncategorized"
                            add(s.name, group, s.icon, "$server/live/$user/$pass/${s.streamId}.$ext", s.epgChannelId, null, null)
                        }
                    }
                    // Credentials are URL-encoded here because they travel as query parameters.
                    detectedEpg = "$server/xmltv.php?username=${Uri.encode(user)}&password=${Uri.encode(pass)}"
                }
            }

            // Writes the final batch, which holds fewer than BATCH rows.
            flush()

            // Anything not re-seen is a channel that really left the list — delete it.
            val toDelete = existing.asSequence().map { it.id }.filter { it !in keptIds }.toList()
            // Chunks of 900 keep each delete under SQLite's limit on bound parameters per
            // statement.
            toDelete.chunked(900).forEach { channelDao.deleteByIds(it) }

            playlistDao.update(
                playlist.copy(
                    detectedEpgUrl = detectedEpg ?: playlist.detectedEpgUrl,
                    lastUpdated = System.currentTimeMillis(),
                    channelCount = total,
                ),
            )
            // Re-link cached EPG rows to the freshly imported channels.
            epgRepository.remapChannels(playlist.id)
            // Pull the Xtream movie/series catalog too, in the background.
            if (playlist.type == PlaylistType.XTREAM) vodRepository.syncInBackground(true, playlist.id)

            val elapsed = System.currentTimeMillis() - started
            Log.i(TAG, "Imported '${playlist.name}': $total channels, $skipped skipped, ${elapsed}ms")
            ImportResult(total, skipped, elapsed)
        }

    private fun persistUriPermission(uri: String) {
        if (!uri.startsWith("content://")) return
    }

    companion object {
        private const val TAG = "PlaylistRepository"
        private const val BATCH = 1000

        /** The single app-managed playlist's user-visible name. */
        const val MANAGED_NAME = "OpenTV subscription"

        /**
         * Scrubs the managed playlist's URL, host and credentials from a message
         * before it surfaces as an error.
         */
        fun redact(msg: String?, p: PlaylistEntity): String {
            var out = msg ?: ""
            if (!p.managed) return out
            // A URL that can't be parsed gives a null host, which listOfNotNull drops, so
            // redaction still runs on the other values.
            val host = runCatching { URI(XtreamParsing.normalizeServer(p.url)).host }.getOrNull()
            // Longest strings are replaced first so the full URL is masked before its host or a
            // credential inside it; the other order would break the longer match and leave parts
            // of the URL showing. Values shorter than 2 characters are skipped so single letters
            // aren't masked throughout the message.
            listOfNotNull(p.url.trim().takeIf { it.isNotEmpty() }, host, p.username, p.password)
                .filter { it.length >= 2 }
                .sortedByDescending { it.length }
                .forEach { out = out.replace(it, "•••", ignoreCase = true) }
            return out
        }
    }
}
