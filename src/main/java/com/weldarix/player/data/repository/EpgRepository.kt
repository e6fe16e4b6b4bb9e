package com.weldarix.player.data.repository

import com.weldarix.player.compat.Context
import com.weldarix.player.compat.Log
import com.weldarix.player.compat.Uri
import com.weldarix.player.data.db.ChannelDao
import com.weldarix.player.data.db.EpgChannelDao
import com.weldarix.player.data.db.EpgChannelEntity
import com.weldarix.player.data.db.PlaylistDao
import com.weldarix.player.data.db.PlaylistEntity
import com.weldarix.player.data.db.ProgramDao
import com.weldarix.player.data.db.ProgramEntity
import com.weldarix.player.data.parser.XmltvParser
import com.weldarix.player.domain.Channel
import com.weldarix.player.domain.Program
import java.io.IOException
import java.io.InputStream
import java.util.HashMap
import java.util.HashSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * EPG pipeline for a playlist's XMLTV sources. Each source is streamed through
 * [XmltvParser]; channel records are kept for matching ([EpgChannelEntity]) and programmes
 * are stored per playlist.
 *
 * Matching is by tvg-id first, then a normalized display-name fallback.
 *
 * Reads are merged: [combine]([minuteTicker], settings) turns updates into one query per
 * minute or time-shift change, and [flatMapLatest] drops queries a newer tick supersedes.
 */
class EpgRepository(
    private val context: Context,
    private val okHttp: OkHttpClient,
    internal val playlistDao: PlaylistDao,
    internal val channelDao: ChannelDao,
    internal val programDao: ProgramDao,
    internal val epgChannelDao: EpgChannelDao,
    internal val settings: SettingsRepository,
) {
    internal val parser = XmltvParser()

    /**
     * Refreshes the playlist's XMLTV sources and returns the number of programmes stored.
     * On failure the playlist's EPG result is recorded and the error is rethrown.
     */
    suspend fun refresh(playlist: PlaylistEntity): Int = withContext(Dispatchers.IO) {
        val sources = listOfNotNull(playlist.effectiveEpgUrl)
        val userAgent = settings.current().userAgentOrDefault
        try {
            var totalKept = 0
            val records = ArrayList<EpgChannelEntity>()
            for (source in sources) {
                // 1. Programmes first: a failed channel-metadata step must never prevent
                //    schedule freshness.
                var kept = 0
                // The new programmes are stored beside the old ones, which go once the source is
                // read in full, so a feed that cannot be opened or breaks off partway leaves them
                // untouched, and a second refresh does not repeat them.
                val lastOld = programDao.lastId()
                // Each source is opened twice because the programme pass consumes the stream; for
                // HTTP sources this means a second download.
                try {
                    openStream(source, userAgent).use { stream ->
                        parser.forEachProgram(stream, playlist.id) { batch ->
                            kept += batch.size
                            // Batches are written as they arrive, so programmes from sources before
                            // a failure stay stored.
                            programDao.upsertAll(batch)
                        }
                    }
                } catch (e: Exception) {
                    programDao.deleteForPlaylistAfter(playlist.id, lastOld)
                    throw e
                }
                if (source == sources.first()) programDao.deleteForPlaylistUpTo(playlist.id, lastOld)
                totalKept += kept
                Log.i(TAG, "refresh programmes playlist=${playlist.id} kept=$kept")

                // 2. Channel records: names for the match/browse data.
                val channels = openStream(source, userAgent).use { stream ->
                    parser.readChannels(stream)
                }
                channels
                    // An empty tvg-id must not join every keyless channel.
                    .filter { it.id.isNotBlank() }
                    .mapTo(records) {
                        EpgChannelEntity(
                            playlistId = playlist.id,
                            epgId = it.id,
                            normalizedName = XmltvParser.normalizeName(it.displayName),
                        )
                    }
            }
            // Only reached when every source succeeded, so a failure keeps the previous channel
            // records. Records from all sources are replaced together; an empty source list clears
            // them.
            epgChannelDao.replaceAll(playlist.id, records)
            Log.i(TAG, "refresh metadata playlist=${playlist.id} channels=${records.size}")
            // An empty result still counts as success; it is only logged.
            if (totalKept == 0 && records.isEmpty()) {
                Log.w(TAG, "refresh ok but EMPTY playlist=${playlist.id}")
            }
            // Matching reads the records, so remap channels only after every source is stored.
            remapChannels(playlist.id)
            playlistDao.markEpgSuccess(playlist.id, System.currentTimeMillis())
            totalKept
        } catch (e: Exception) {
            // The message is cut to 160 characters to keep log lines bounded.
            Log.w(TAG, "refresh FAILED playlist=${playlist.id} cause=${e::class.java.simpleName}: ${e.message?.take(160)}")
            // Records the failure time before rethrowing, so callers still see the exception.
            playlistDao.markEpgResult(playlist.id, System.currentTimeMillis(), null)
            throw e
        }
    }

    /**
     * Re-attaches channels to EPG records: tvg-id first, then the normalized channel name,
     * then the normalized tvg-id.
     */
    suspend fun remapChannels(playlistId: Long) = withContext(Dispatchers.IO) {
        val epg = epgChannelDao.getForPlaylist(playlistId)
        // With no EPG records, channels keep their current epgId instead of being cleared.
        if (epg.isEmpty()) return@withContext
        val ids = epg.mapTo(HashSet()) { it.epgId }
        val byName = HashMap<String, String>()
        // When two records share a normalized name, the first one wins.
        epg.forEach { if (it.normalizedName.isNotEmpty()) byName.putIfAbsent(it.normalizedName, it.epgId) }

        val updates = ArrayList<Pair<Long, String?>>()
        for (channel in channelDao.getForPlaylist(playlistId)) {
            // A blank tvg-id becomes an empty string, which never matches `ids` because blank ids
            // are filtered out before storage.
            val tvgId = channel.tvgId?.trim()?.lowercase()
            val candidate = when {
                tvgId != null && tvgId in ids -> tvgId
                else -> byName[XmltvParser.normalizeName(channel.name)]
                    ?: tvgId?.let { byName[XmltvParser.normalizeName(it)] }
            }
            // Only changed channels are written; a null candidate clears a previous match.
            if (candidate != channel.epgId) updates.add(channel.id to candidate)
        }
        // Chunked — a full provider has thousands of channels.
        updates.chunked(500).forEach { channelDao.setEpgIds(it) }
    }

    /** Deletes programmes older than [KEEP_PAST_MS]. */
    suspend fun purgeOld(): Int = withContext(Dispatchers.IO) {
        programDao.purgeOlderThan(System.currentTimeMillis() - KEEP_PAST_MS)
    }

    /**
     * Current programme per channel key, re-queried once per minute and when the
     * time-shift setting changes.
     */
    fun observeCurrentPrograms(): Flow<Map<String, Program>> =
        combine(minuteTicker(), settings.settings.map { it.timeShiftHours }) { now, shiftHours ->
            now to shiftHours * HOUR
        }
            .flatMapLatest { (now, shiftMs) ->
                programDao.observeAiringAt(now - shiftMs).map { programs ->
                    programs.associate { key(it.playlistId, it.channelKey) to it.toDomain(shiftMs) }
                }
            }
            .debounce(300)
            .conflate()

    /** Current and next programme for a single channel. */
    suspend fun nowNext(channel: Channel): List<Program> = withContext(Dispatchers.IO) {
        val epgId = channel.epgId ?: return@withContext emptyList()
        val shiftMs = settings.current().timeShiftHours * HOUR
        programDao.nowNext(channel.playlistId, epgId, System.currentTimeMillis() - shiftMs)
            .map { it.toDomain(shiftMs) }
    }

    /**
     * Programmes overlapping `[from, to]` for [channels], keyed by channel id. The user's time-shift is
     * subtracted from the query window and added back to times.
     */
    suspend fun programsFor(
        channels: List<Channel>,
        from: Long,
        to: Long,
    ): Map<Long, List<Program>> = withContext(Dispatchers.IO) {
        val shiftMs = settings.current().timeShiftHours * HOUR
        // Batch by (playlist, up to 500 epg ids) instead of one query per channel.
        // Keys pair playlist with EPG id because ids are namespaced per playlist.
        val byKey = HashMap<String, List<Program>>()
        channels.filter { it.epgId != null }.groupBy { it.playlistId }.forEach { (pid, chs) ->
            chs.mapNotNull { it.epgId }.distinct().chunked(500).forEach { chunk ->
                programDao.inRange(pid, chunk, from - shiftMs, to - shiftMs)
                    .groupBy { it.channelKey }
                    .forEach { (k, v) -> byKey[key(pid, k)] = v.map { it.toDomain(shiftMs) } }
            }
        }
        // Every input channel appears in the result, with an empty list when it has no epgId or no
        // programmes.
        channels.associate { c -> c.id to (c.epgId?.let { byKey[key(c.playlistId, it)] }.orEmpty()) }
    }

    /**
     * Opens an EPG source. `content://` and `file://` go through the content resolver;
     * anything else is downloaded with [okHttp], sending [userAgent]. The caller closes the stream.
     */
    internal fun openStream(url: String, userAgent: String): InputStream {
        if (url.startsWith("content://") || url.startsWith("file://")) {
            return context.contentResolver.openInputStream(Uri.parse(url))
                ?: throw IOException("Cannot open $url")
        }
        val request = Request.Builder().url(url).header("User-Agent", userAgent).build()
        // On success the response stays open; closing the returned stream through `use` releases
        // it.
        val resp = okHttp.newCall(request).execute()
        if (!resp.isSuccessful) {
            resp.close()
            throw IOException("EPG download failed: HTTP ${resp.code}")
        }
        return resp.body?.byteStream() ?: throw IOException("Empty EPG response")
    }

    /** Emits the current time right away and then at every minute boundary. */
    private fun minuteTicker(): Flow<Long> = flow {
        while (true) {
            val now = System.currentTimeMillis()
            emit(now)
            // Sleeps until the next minute boundary, e.g. now % 60,000 = 45,000 gives a delay of
            // 15,000 ms.
            delay(60_000L - now % 60_000L)
        }
    }

    companion object {
        private const val TAG = "EpgRepository"
        private const val BATCH = 2000
        const val HOUR = 3_600_000L
        /**
         * 2 × 3,600,000 = 7,200,000 ms of past programmes are kept.
         */
        const val KEEP_PAST_MS = 2 * HOUR
        const val KEEP_FUTURE_MS = 72 * HOUR

        /** Composite key namespacing EPG ids per playlist (same epg_id may exist in several). */
        fun key(playlistId: Long, channelKey: String): String = "$playlistId|$channelKey"

        /**
         * Adds the shift back, e.g. a stored 10:00 start with a 2 h shift is shown as 12:00.
         */
        fun ProgramEntity.toDomain(shiftMs: Long) = Program(
            id = id,
            start = start + shiftMs,
            end = end + shiftMs,
            title = title,
            description = description,
        )

    }
}
