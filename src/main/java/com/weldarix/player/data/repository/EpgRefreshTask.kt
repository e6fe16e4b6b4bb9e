/*
 * Downloads one playlist's XMLTV feed and streams it through the parser, whose callbacks filter
 * what gets stored. A channel is kept when its id matches a lowercased tvg-id or any display name
 * matches a normalized channel name. A programme is kept when its channel matched and it overlaps
 * the time window. Matching programmes are flushed to the database in batches while parsing runs.
 * After a complete read, the task swaps out the EPG channels and the older programme rows, relinks
 * the channels, purges expired rows and stamps the playlist.
 */
package com.weldarix.player.data.repository

import com.weldarix.player.compat.Log
import com.weldarix.player.data.db.EpgChannelEntity
import com.weldarix.player.data.db.PlaylistEntity
import com.weldarix.player.data.db.ProgramEntity
import com.weldarix.player.data.parser.XmltvParser
import java.util.HashSet
import kotlin.io.use

/**
 * Refreshes the EPG of one playlist: downloads the XMLTV feed, stores the
 * channels and programmes that match the playlist's channels and returns
 * the number of stored programmes.
 */

internal class EpgRefreshTask(
    private val playlist: PlaylistEntity,
    private val repository: EpgRepository,
) {

    suspend fun run(): Int {
        // A playlist without an EPG URL returns 0 before any database call, so its stored EPG
        // stays as it is.
        val url = playlist.effectiveEpgUrl ?: return 0
        val started = System.currentTimeMillis()
        val channels = repository.channelDao.getForPlaylist(playlist.id)

        // tvg-id references (lowercased) and normalized names of channels we care about.
        val wantedTvgIds = channels.mapNotNullTo(HashSet()) { c ->
            c.tvgId?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }
        }
        val wantedNames = channels.mapTo(HashSet()) { XmltvParser.normalizeName(it.name) }

        val now = System.currentTimeMillis()
        val windowStart = now - EpgRepository.KEEP_PAST_MS   // keep 2h of history
        val windowEnd = now + EpgRepository.KEEP_FUTURE_MS     // 3 days ahead

        var count = 0
        val usedChannelIds = HashSet<String>()
        val batch = ArrayList<ProgramEntity>(BATCH_SIZE)
        val epgChannels = ArrayList<EpgChannelEntity>()

        val ua = repository.settings.current().userAgentOrDefault
        // The old rows go only once the feed is read in full, so a feed that fails to open or
        // breaks off partway leaves the stored EPG untouched.
        val lastOld = repository.programDao.lastId()
        try {
            repository.openStream(url, ua).use { input ->
                repository.parser.parse(
                    input,
                    onChannel = { xmltvId, displayNames ->
                        val keep = xmltvId.lowercase() in wantedTvgIds ||
                            displayNames.any { XmltvParser.normalizeName(it) in wantedNames }
                        if (keep) {
                            // The id is stored with its original case, so the first test in
                            // onProgramme needs an exact match, while the second test lowercases.
                            usedChannelIds += xmltvId
                            epgChannels += EpgChannelEntity(
                                playlistId = playlist.id,
                                epgId = xmltvId,
                                normalizedName = XmltvParser.normalizeName(displayNames.firstOrNull().orEmpty()),
                            )
                        }
                        keep
                    },
                    onProgramme = { programme ->
                        val matched = programme.channel in usedChannelIds ||
                            programme.channel.lowercase() in wantedTvgIds
                        if (matched && programme.stop >= windowStart && programme.start <= windowEnd) {
                            // Adding a channel that matched only through its tvg-id lets its later
                            // programmes pass on the cheaper first test.
                            usedChannelIds += programme.channel
                            batch += ProgramEntity(
                                playlistId = playlist.id,
                                channelKey = programme.channel,
                                title = programme.title,
                                description = programme.description,
                                start = programme.start,
                                end = programme.stop,
                            )
                            // With BATCH_SIZE 2000, 4500 matching programmes are flushed as two
                            // inserts of 2000 here and the last 500 at the end.
                            if (batch.size >= BATCH_SIZE) {
                                repository.programDao.insertAll(batch)
                                count += batch.size
                                batch.clear()
                            }
                        }
                    },
                )
            }
        } catch (e: Exception) {
            // Batches already flushed were inserted after lastOld was read, and this call is given
            // lastOld. The exception is then rethrown, so the caller still sees the failure.
            repository.programDao.deleteForPlaylistAfter(playlist.id, lastOld)
            throw e
        }

        // The EPG channel list is replaced only after a complete read, in step with the programme
        // swap.
        repository.epgChannelDao.replaceAll(playlist.id, epgChannels)
        if (batch.isNotEmpty()) {
            repository.programDao.insertAll(batch)
            count += batch.size
        }
        // This runs after the final insert, so the new rows are in place before the rows at or
        // below lastOld go.
        repository.programDao.deleteForPlaylistUpTo(playlist.id, lastOld)

        // Links the playlist channels to the stored EPG channel records.
        repository.remapChannels(playlist.id)
        repository.programDao.purgeOlderThan(windowStart)
        // The row is read again rather than copying the constructor's playlist, so only
        // lastUpdated is set from here.
        repository.playlistDao.get(playlist.id)?.let {
            repository.playlistDao.update(it.copy(lastUpdated = System.currentTimeMillis()))
        }
        Log.i(TAG, "EPG for '${playlist.name}': $count programmes in ${System.currentTimeMillis() - started}ms")
        return count

    }

    companion object {
        private const val TAG = "EpgRepository"
        private const val BATCH_SIZE = 2_000
    }
}
