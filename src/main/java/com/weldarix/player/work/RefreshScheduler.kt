package com.weldarix.player.work

import com.weldarix.player.compat.Log
import com.weldarix.player.data.repository.EpgRepository
import com.weldarix.player.data.repository.PlaylistRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Coroutine-based refresh scheduler.
 *
 *  - Periodic loops run in the scheduler's own scope. The period is `epgHours`
 *    for EPG, daily for playlists.
 *  - Concurrent refresh attempts are serialized through a [Mutex] so two triggers
 *    never overwrite each other.
 *  - [refreshPlaylistNow] / [refreshEpgNow] are user-initiated and run immediately
 *    (but still serialized against periodic jobs).
 *
 * [retryRepeat] implements the error-retry we want when a refresh reports failures:
 *   - up to [maxErrorCount] (3) attempts
 *   - [errorBackoffMs] (30 s) times the attempt number between attempts
 */
class RefreshScheduler(
    private val playlists: () -> PlaylistRepository,
    private val epg: () -> EpgRepository,
) {
    /**
     * SupervisorJob keeps one failed refresh from cancelling the other loops and jobs.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mutex = Mutex()
    private var periodicHandle: Job? = null

    /** Count of in-flight refresh jobs. */
    private val activeCount = MutableStateFlow(0)

    /**
     * (Re)install the periodic refresh loops. Safe to call multiple times; the
     * previous loops are cancelled first.
     */
    fun schedulePeriodic(epgHours: Int) {
        periodicHandle?.cancel()
        // Long multiplication, so large hour counts do not overflow Int.
        val epgIntervalMs = epgHours * EpgRepository.HOUR
        // Both loops are children of this job, so cancelling the handle stops both. Each loop
        // waits a full period before its first refresh.
        periodicHandle = scope.launch {
            launch {
                while (true) {
                    delay(epgIntervalMs)
                    // Periodic runs skip tracked, so observeBusy does not report them.
                    refreshEpg(-1L)
                }
            }
            launch {
                // Re-fetch the playlist once per day.
                while (true) {
                    delay(86_400_000L)
                    refreshPlaylists(-1L)
                }
            }
        }
    }

    fun refreshEpgNow(playlistId: Long = -1L) {
        scope.launch { tracked { refreshEpg(playlistId) } }
    }

    fun refreshPlaylistNow(playlistId: Long = -1L) {
        scope.launch { tracked { refreshPlaylists(playlistId) } }
    }

    /** True while a refresh job is running so the UI can show spinners. */
    fun observeBusy(): Flow<Boolean> = activeCount.map { it > 0 }.distinctUntilChanged()

    /** Runs [block] while counting it as an in-flight job. */
    private suspend fun tracked(block: suspend () -> Unit) {
        activeCount.update { it + 1 }
        try {
            block()
        } finally {
            activeCount.update { it - 1 }
        }
    }

    /**
     * Mutex is not reentrant, so nothing inside this lock may call refreshEpg or refreshPlaylists.
     */
    private suspend fun refreshEpg(playlistId: Long) = mutex.withLock {
        retryRepeat { failures ->
            val targets = playlists().getAll().filter { playlistId < 0 || it.id == playlistId }
            for (p in targets) runCatching { epg().refresh(p) }.onFailure {
                failures()
                Log.w("EpgRefresh", "EPG refresh failed for ${p.name}: ${PlaylistRepository.redact(it.message, p)}")
            }
            // Runs on every pass, even when some playlists failed.
            epg().purgeOld()
        }
    }

    private suspend fun refreshPlaylists(playlistId: Long) = mutex.withLock {
        retryRepeat { failures ->
            val targets = playlists().getAll().filter { playlistId < 0 || it.id == playlistId }
            for (p in targets) {
                runCatching {
                    // Calls epg().refresh directly instead of refreshEpg, which would deadlock on
                    // the mutex this call already holds.
                    playlists().import(p.id)
                    // Chain EPG refresh after playlist refresh when appropriate
                    playlists().get(p.id)?.let { epg().refresh(it) }
                }.onFailure {
                    failures()
                    Log.w("PlaylistRefresh", "Refresh failed for ${p.name}: ${PlaylistRepository.redact(it.message, p)}")
                }
            }
        }
    }

    /**
     * Run [block], which reports each failure through the callback it is given.
     * If any failure was reported, run it again, up to [maxErrorCount] attempts,
     * waiting [errorBackoffMs] times the attempt number between attempts.
     * Exceptions thrown by [block] itself are not caught.
     */
    private suspend fun retryRepeat(block: suspend (failures: () -> Unit) -> Unit) {
        var attempts = 0
        while (attempts < maxErrorCount) {
            // Failures are counted per pass, so only a pass with no failures ends the retries.
            var errorCount = 0
            block { errorCount++ }
            if (errorCount == 0) return
            // Backoff grows per attempt: 30 s after the first failed pass, 60 s after the second,
            // 90 s after the third. The wait also follows the last attempt, and the mutex stays
            // held throughout, so a queued refresh can wait over three minutes.
            delay(errorBackoffMs * (attempts + 1))
            attempts++
        }
    }

    private companion object {
        const val maxErrorCount = 3
        const val errorBackoffMs = 30_000L
    }
}
