package com.weldarix.player.player

import com.weldarix.player.data.repository.AccountStatusRepository
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Guards against running out of provider connections by double-starting playback.
 *
 * Before a stream opens, we check the connection cap with the provider. If
 * another device is already using the line — i.e., playing here would exceed
 * the maximum active connections — we surface a [Request] and suspend until the user
 * picks "play anyway" or "cancel" (see [answer]).
 */
class ConnectionGuard(
    private val accounts: AccountStatusRepository,
) {
    class Request internal constructor(
        val active: Int,
        val max: Int,
        internal val answer: CompletableDeferred<Boolean>,
    ) {
        val message: String
            get() = "Another device is using your connection ($active/$max). " +
                "Playing here may fail or stop the other device."
    }

    private val _pending = MutableStateFlow<Request?>(null)
    val pending: StateFlow<Request?> = _pending.asStateFlow()

    /** Returns whether to open the stream. Resolves true immediately unless playing
     *  would exceed the provider's connection limit; otherwise waits for the user's answer. */
    suspend fun allow(url: String): Boolean {
        val status = withTimeoutOrNull(CHECK_TIMEOUT_MS) { accounts.checkForStream(url) }
            ?: return true // can't check → don't block playback
        // A missing or non-positive limit is treated as no limit, so playback proceeds.
        val max = status.maxConnections?.takeIf { it > 0 } ?: return true
        // Example: max 2, active 2, our stream closed 10 s ago gives active 1, so no prompt. The
        // initial 0 timestamp never falls inside the window.
        var active = status.activeConnections ?: return true
        // Ignore a connection we only just closed. The near-MAX guard is meant to
        // catch another device, not our own recently stopped playback.
        if (System.currentTimeMillis() - lastLocalStreamEnd < RECENT_LOCAL_MS) active--
        if (active < max) return true // room for one more

        // The prompt shows the provider's raw count, not the locally discounted one.
        val request = Request(status.activeConnections ?: active, max, CompletableDeferred())
        _pending.value = request
        return try {
            request.answer.await()
        } finally {
            // The identity check keeps a caller whose request was replaced from clearing the newer
            // prompt. Finally also clears it when the waiting coroutine is cancelled.
            if (_pending.value === request) _pending.value = null
        }
    }

    /** Resolve the pending prompt (true = play anyway, false = cancel). */
    fun answer(playAnyway: Boolean) {
        // Completing an already answered request has no effect. With nothing pending, this only
        // resets the state.
        _pending.value?.answer?.complete(playAnyway)
        _pending.value = null
    }

    companion object {
        // A timeout fails open (allow), so it never blocks playback — it only stops a long hang.
        private const val CHECK_TIMEOUT_MS = 3000L
        // Window in which a locally closed stream is still discounted from the active count.
        private const val RECENT_LOCAL_MS = 30_000L

        /**
         * This lives in the companion, so it is shared by every guard instance and may be written
         * from any thread.
         */
        @Volatile private var lastLocalStreamEnd: Long = 0L

        /** Call when a player session ends — stops our own recently-closed stream
         *  from tripping the near-MAX prompt if the provider still counts it. */
        fun markLocalStreamEnded() {
            lastLocalStreamEnd = System.currentTimeMillis()
        }
    }
}
