package com.weldarix.player.player

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asComposeImageBitmap

import com.weldarix.player.compat.Context
import com.weldarix.player.compat.Log
import com.weldarix.player.data.repository.AppSettings

import java.nio.ByteBuffer
import java.util.Collections
import java.util.Locale
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicBoolean

import javax.swing.SwingUtilities

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient

import org.jetbrains.skia.Bitmap
import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ColorType
import org.jetbrains.skia.ImageInfo

import uk.co.caprica.vlcj.player.base.MediaPlayer
import uk.co.caprica.vlcj.player.base.MediaPlayerEventAdapter
import uk.co.caprica.vlcj.player.embedded.EmbeddedMediaPlayer
import uk.co.caprica.vlcj.player.embedded.videosurface.CallbackVideoSurface
import uk.co.caprica.vlcj.player.embedded.videosurface.VideoSurfaceAdapters
import uk.co.caprica.vlcj.player.embedded.videosurface.callback.BufferFormat
import uk.co.caprica.vlcj.player.embedded.videosurface.callback.BufferFormatCallback
import uk.co.caprica.vlcj.player.embedded.videosurface.callback.RenderCallback
import uk.co.caprica.vlcj.player.embedded.videosurface.callback.format.RV32BufferFormat

/**
 * Wraps a libVLC embedded player.
 *
 * Rendering uses a [CallbackVideoSurface]: each RV32 (BGRA) frame is copied into a byte array,
 * installed into a Skia Bitmap and exposed as a Compose ImageBitmap through [frame].
 *
 * On a stream error it retries up to [MAX_ATTEMPTS] times with a 5·attempt-second backoff,
 * remembering the resume position before retrying; a live stream that ends is retried too.
 * VLC network caching and the user-agent come from [settings].
 * [PlaybackState] (buffering / attempt / failed) reflects this.
 */
class PlayerManager(context: Context, okHttp: OkHttpClient, private val settings: AppSettings) {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val _state = MutableStateFlow(PlaybackState())
    val state: StateFlow<PlaybackState> = _state.asStateFlow()

    // Latest decoded frame. mutableStateOf so Compose re-draws on change.
    val frame: MutableState<ImageBitmap?> = mutableStateOf(null)

    private var currentUrl: String? = null
    private var currentUa: String? = null
    private var currentRef: String? = null
    private var attempt = 0
    // True when the stream was explicitly stopped; keeps retries from relaunching it.
    private var suspended = false
    private var live = true
    private var resumeAtMs = 0L
    private var retryJob: Job? = null
    private var released = false

    private val mediaPlayer: EmbeddedMediaPlayer = Vlc.factory(settings).mediaPlayers().newEmbeddedMediaPlayer()

    /** Player adapter around [mediaPlayer]. */
    val player = VlcPlayer(mediaPlayer)

    init {
        liveManagers.add(this) // track for [stopAll]
    }

    // Two Skia Bitmaps, alternated so the one on screen isn't overwritten while it is shown.
    private var frameBytes = ByteArray(0)
    private var info: ImageInfo? = null
    private val bitmaps = arrayOf(Bitmap(), Bitmap())
    private var front = 0
    // Set from a frame's copy into frameBytes until the UI thread has uploaded it; a frame that
    // arrives meanwhile is dropped, so the upload never reads pixels of two frames.
    private val uploading = AtomicBoolean(false)

    private val surface = CallbackVideoSurface(
        object : BufferFormatCallback {
            override fun getBufferFormat(sourceWidth: Int, sourceHeight: Int): BufferFormat {
                // Saved for display(). Frames that arrive before this is set are skipped.
                info = ImageInfo(sourceWidth, sourceHeight, ColorType.BGRA_8888, ColorAlphaType.OPAQUE)
                return RV32BufferFormat(sourceWidth, sourceHeight)
            }
            override fun allocatedBuffers(buffers: Array<ByteBuffer>) {
                frameBytes = ByteArray(buffers[0].capacity())
            }
        },
        object : RenderCallback {
            override fun display(mediaPlayer: MediaPlayer, nativeBuffers: Array<ByteBuffer>, bufferFormat: BufferFormat) {
                val buf = nativeBuffers[0]
                val bytes = frameBytes
                // Drops the frame when the array from allocatedBuffers is smaller than the native
                // buffer, for example while a size change is still being allocated, so the copy
                // can't overflow.
                if (bytes.size < buf.capacity()) return
                val i = info ?: return
                if (!uploading.compareAndSet(false, true)) return
                buf.rewind()
                buf.get(bytes, 0, buf.capacity())
                // Hand the pixel upload + draw to the AWT/Compose thread.
                SwingUtilities.invokeLater {
                    // A frame queued before release() is dropped rather than drawn into bitmaps
                    // being torn down.
                    if (released) return@invokeLater
                    // Draws into the bitmap not on screen, then flips front. Pixels are
                    // reallocated only when the video size changes.
                    val b = bitmaps[front xor 1]
                    if (b.width != i.width || b.height != i.height) b.allocPixels(i)
                    b.installPixels(i, bytes, bufferFormat.pitches[0])
                    uploading.set(false)
                    front = front xor 1
                    frame.value = b.asComposeImageBitmap()
                }
            }
        },
        true,
        VideoSurfaceAdapters.getVideoSurfaceAdapter(),
    )

    init {
        mediaPlayer.videoSurface().set(surface)

        mediaPlayer.events().addMediaPlayerEventListener(object : MediaPlayerEventAdapter() {
            override fun playing(mediaPlayer: MediaPlayer) = onMain {
                attempt = 0 // a clean play resets the backoff so a future failure retries fast again
                _state.update { it.copy(isBuffering = false, isPlaying = true, reconnectAttempt = 0, failed = false, errorMessage = null) }
            }
            override fun paused(mediaPlayer: MediaPlayer) = onMain {
                _state.update { it.copy(isPlaying = false) }
            }
            override fun buffering(mediaPlayer: MediaPlayer, newCache: Float) = onMain {
                // Any cache fill below 100 counts as buffering.
                _state.update { it.copy(isBuffering = newCache < 100f) }
            }
            override fun videoOutput(mediaPlayer: MediaPlayer, newCount: Int) = onMain {
                val h = mediaPlayer.video().videoDimension()?.height ?: 0
                // A height of 1080 gives "1080p". No known height clears the label.
                _state.update { it.copy(videoFormat = if (h > 0) "${h}p" else null) }
            }
            override fun finished(mediaPlayer: MediaPlayer) = onMain {
                // Live channels shouldn't end — re-poll. VOD falling off the end is the real end.
                if (live) scheduleRetry("Stream ended")
                else _state.update { it.copy(isBuffering = false, isPlaying = false, ended = true) }
            }
            override fun error(mediaPlayer: MediaPlayer) = onMain {
                Log.w(TAG, "Playback error")
                // Keep the resume position so the retry picks up where the viewer dropped.
                rememberPosition()
                scheduleRetry("The provider refused the stream. If another device (TV, phone) is playing, stop it and try again.")
            }
        })
    }

    private fun onMain(block: () -> Unit) {
        // Player events arrive on a VLC thread. State is only touched on Main, and not after
        // release.
        scope.launch { if (!released) block() }
    }

    /** Play [url]. Live streams retry on error; VOD retries and resumes from the last position. */
    fun play(url: String, userAgent: String?, referrer: String?, live: Boolean = true, startPositionMs: Long = 0L) {
        this.live = live
        // A live stream always starts at the live edge. startPositionMs is ignored.
        resumeAtMs = if (live) 0L else startPositionMs
        // Cancels any pending retry so it can't replay the previous URL over the new one.
        retryJob?.cancel()
        attempt = 0
        currentUrl = url; currentUa = userAgent; currentRef = referrer
        suspended = false // starting something new un-suspends the player
        _state.value = PlaybackState(isBuffering = true)
        startPlayback()
    }

    /** True while a stream is loaded and not stopped. */
    val isStreaming: Boolean get() = currentUrl != null && !suspended

    /** The URL of the most recently loaded stream (kept after [stop]). */
    val url: String? get() = currentUrl

    /**
     * Stop whatever is streaming without marking the player terminally released, so the next
     * [play] or [resume] works.
     */
    fun stop() {
        // stop() sets suspended, so a later release() won't report the same stream as ended twice.
        if (isStreaming) ConnectionGuard.markLocalStreamEnded()
        retryJob?.cancel()
        rememberPosition()
        // Mark intentionally stopped so a late retry callback can't re-start the stream.
        suspended = true
        // libVLC's native stop can block, so run it on the player's own thread, not the caller's.
        mediaPlayer.submit { mediaPlayer.controls().stop() }
    }

    /**
     * Re-enable a stopped stream and start it. No-op if nothing was stopped or nothing was loaded.
     */
    fun resume() {
        if (!suspended) return
        suspended = false
        // Goes through retryNow, so a VOD stream resumes from the position remembered by stop().
        if (currentUrl != null) retryNow()
    }

    /** Restart the current stream immediately. */
    fun retryNow() {
        retryJob?.cancel()
        rememberPosition()
        attempt = 0
        _state.update { it.copy(isBuffering = true, failed = false, errorMessage = null) }
        startPlayback()
    }

    private fun rememberPosition() {
        // Only positive positions are kept, so a zero reading before playback starts can't wipe a
        // saved resume point. Live streams never record one.
        if (!live && player.currentPosition > 0) resumeAtMs = player.currentPosition
    }

    private fun startPlayback() {
        val url = currentUrl ?: return
        val options = buildList {
            add(":network-caching=${Vlc.cachingMs(settings.bufferProfile)}")
            // A null or blank per-stream user-agent falls back to the one from settings.
            add(":http-user-agent=${currentUa.takeUnless { it.isNullOrBlank() } ?: settings.userAgentOrDefault}")
            currentRef?.let { add(":http-referrer=$it") }
            // VLC takes seconds here: 90500 ms becomes ":start-time=90.5".
            if (!live && resumeAtMs > 0) add(":start-time=${resumeAtMs / 1000.0}")
            add(":http-reconnect")
        }
        // Opening a stream can block until it connects, so run it on the player's own thread.
        mediaPlayer.submit { mediaPlayer.media().play(url, *options.toTypedArray()) }
    }

    private fun scheduleRetry(reason: String) {
        // A retry cannot restart a stream after stop(), even if its error event arrives after
        // stop() returned.
        if (currentUrl == null || suspended) return // nothing loaded, or stopped — don't restart
        retryJob?.cancel()
        // The field stays at MAX_ATTEMPTS after giving up, so every later failure fails at once
        // until play, retryNow or a playing event resets it. The state reports attempt 0.
        if (attempt >= MAX_ATTEMPTS) {
            _state.update { it.copy(isBuffering = false, reconnectAttempt = 0, failed = true, errorMessage = reason) }
            return
        }
        attempt++
        val wait = 5_000L * attempt
        _state.update { it.copy(isBuffering = true, reconnectAttempt = attempt, errorMessage = reason) }
        retryJob = scope.launch {
            delay(wait)
            // startPlayback does nothing if currentUrl has been cleared.
            _state.update { it.copy(isBuffering = true) }
            startPlayback()
        }
    }

    fun audioTracks(): List<TrackOption> {
        val sel = mediaPlayer.audio().track()
        // Negative ids are dropped. Labels count only the tracks kept, from 1.
        return mediaPlayer.audio().trackDescriptions().filter { it.id() >= 0 }.mapIndexed { i, t ->
            TrackOption(label(t.description(), i + 1), 0, t.id(), t.id() == sel)
        }
    }

    fun subtitleTracks(): List<TrackOption> {
        val sel = mediaPlayer.subpictures().track()
        return mediaPlayer.subpictures().trackDescriptions().filter { it.id() >= 0 }.mapIndexed { i, t ->
            TrackOption(label(t.description(), i + 1), 0, t.id(), t.id() == sel)
        }
    }

    /** True unless subtitles have been disabled (track id < 0). */
    val subtitlesEnabled: Boolean get() = mediaPlayer.subpictures().track() >= 0

    /** Select an audio (1) or, for any other type, subtitle track by its VLC track index. */
    fun selectTrack(option: TrackOption, type: Int) {
        if (type == C.TRACK_TYPE_AUDIO) mediaPlayer.audio().setTrack(option.trackIndex)
        else mediaPlayer.subpictures().setTrack(option.trackIndex)
    }

    fun selectAudio(option: TrackOption) = selectTrack(option, C.TRACK_TYPE_AUDIO)

    fun selectSubtitle(option: TrackOption) = selectTrack(option, C.TRACK_TYPE_TEXT)

    /** Turn subtitles off by selecting track -1. */
    fun disableSubtitles() {
        mediaPlayer.subpictures().setTrack(-1)
    }

    fun release() {
        if (isStreaming) ConnectionGuard.markLocalStreamEnded()
        liveManagers.remove(this)
        // Set before the native teardown so queued event and frame callbacks bail out.
        released = true
        retryJob?.cancel()
        // Stop and release off the caller's thread so it isn't blocked by the native teardown.
        val mp = mediaPlayer
        // runCatching keeps a failing native stop or release from throwing on this thread.
        Thread {
            runCatching {
                mp.controls().stop()
                mp.release()
            }
        }.start()
    }

    companion object {
        private const val TAG = "PlayerManager"

        const val MAX_ATTEMPTS = 3

        /**
         * Weak keys let a manager that was never released be collected without staying in this
         * set.
         */
        private val liveManagers: MutableSet<PlayerManager> = Collections.synchronizedSet(
            Collections.newSetFromMap(WeakHashMap<PlayerManager, Boolean>())
        )

        /** Stop every live, not yet released player's stream. */
        fun stopAll() {
            // A synchronized set has to be locked by hand while copying. Stopping outside the lock
            // keeps stop() from running under it.
            val all = synchronized(liveManagers) { liveManagers.toList() }
            // One player throwing doesn't keep the rest from stopping. Released players are
            // skipped.
            all.forEach { runCatching { if (!it.released) it.stop() } }
        }

        // "Track #2" -> "#2"; keep human names, capitalise.
        private fun label(description: String?, index: Int): String {
            // "Track 2" trims to "2", which parses as an integer, so it falls back to "Track
            // <index>". "english" becomes "English". A null or blank description also gives "Track
            // <index>".
            val d = description?.trim()?.removePrefix("Track ")?.takeIf { it.isNotBlank() && it.toIntOrNull() == null }
            return d?.replaceFirstChar { it.titlecase(Locale.getDefault()) } ?: "Track $index"
        }
    }
}
