/*
 * Exercises PlayerManager against real media: reaching a frame on a short clip, failing after its
 * retries on a refused port, and listing and switching audio and subtitle tracks in an MKV. Main
 * is swapped for a StandardTestDispatcher before each test, and waitFor alternates running its
 * queued work with short real sleeps. makeMedia and ffmpeg render the test media into a folder;
 * LiveSessionTest calls makeMedia too, and the ffmpeg binary is looked up on the PATH.
 */
package com.weldarix.player.player

import com.weldarix.player.compat.AppContext
import com.weldarix.player.data.repository.AppSettings
import java.io.File
import java.net.ServerSocket
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestCoroutineScheduler
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/**
 * The real [PlayerManager] on libVLC. Main is a test dispatcher driven from the test thread, so
 * the retry backoff runs in virtual time while libVLC works in real time.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class PlayerManagerTest {
    /**
     * One scheduler drives main, so advanceUntilIdle runs every coroutine sent to Main, delays
     * included, in virtual time.
     */
    private val scheduler = TestCoroutineScheduler()
    private val main = StandardTestDispatcher(scheduler)
    private lateinit var pm: PlayerManager

    @Before fun setUp() {
        // Installed for each test and reset in tearDown, so later tests see the normal Main again.
        Dispatchers.setMain(main)
        pm = PlayerManager(AppContext, OkHttpClient(), AppSettings())
    }

    @After fun tearDown() {
        pm.release()
        // Draining after release runs whatever release queued on Main while the test dispatcher is
        // still installed.
        scheduler.advanceUntilIdle()
        Dispatchers.resetMain()
    }

    /** Runs Main's queue until [done] holds, failing after [seconds] of real time. */
    private fun waitFor(what: String, seconds: Int = 20, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            // Advancing first finishes queued Main work, backoff delays included, before each
            // check; the sleep gives libVLC's own threads real time to progress.
            scheduler.advanceUntilIdle()
            if (done()) return
            // The message carries the current state to show where playback stopped.
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for $what; state ${pm.state.value}")
            Thread.sleep(50)
        }
    }

    @Test fun playingReachesAFrameAndThePlayingState() {
        pm.play(media.getValue("clip.ts").path, null, null)
        // Playing alone is not enough: buffering must also have ended and a frame must have been
        // delivered.
        waitFor("a frame") { pm.frame.value != null && pm.state.value.let { it.isPlaying && !it.isBuffering } }
        // Width 160 matches the testsrc size in makeMedia.
        assertEquals(160, assertNotNull(pm.frame.value).width)
        assertTrue(!pm.state.value.failed)
    }

    @Test fun unreachableUrlFailsAfterItsRetries() {
        // Binding port 0 and closing the socket gives a free local port that nothing listens on,
        // so connections are refused.
        val port = ServerSocket(0).use { it.localPort }
        val attempts = mutableListOf<Int>()
        // The collector runs on main, so it sees states only when waitFor advances the scheduler;
        // StateFlow may skip values between runs.
        val watcher = CoroutineScope(main).launch { pm.state.collect { attempts += it.reconnectAttempt } }
        pm.play("http://127.0.0.1:$port/live/1.ts", null, null)
        // Sixty seconds of real time, because each attempt waits on libVLC; the backoff between
        // attempts passes in virtual time.
        waitFor("the failed state", seconds = 60) { pm.state.value.failed }
        watcher.cancel()
        // Attempts 1, 2 and 3 were seen; the zeros between them are filtered out.
        assertEquals(listOf(1, 2, 3), attempts.filter { it > 0 }.distinct())
        // Once failed, the attempt counter reads 0 again.
        assertEquals(0, pm.state.value.reconnectAttempt)
        assertTrue(pm.state.value.errorMessage!!.startsWith("The provider refused the stream"))
        assertTrue(!pm.state.value.isBuffering && !pm.state.value.isPlaying)
    }

    @Test fun listsAndSelectsAudioAndSubtitleTracks() {
        pm.play(media.getValue("tracks.mkv").path, null, null, live = false)
        // Waits until both audio tracks and the subtitle are listed and the first audio track is
        // selected.
        waitFor("the track lists") { pm.audioTracks().size == 2 && pm.subtitleTracks().size == 1 && pm.audioTracks()[0].selected }
        val audio = pm.audioTracks()
        assertEquals(listOf(true, false), audio.map { it.selected })
        // Every label is non-blank; makeMedia tags the two audio tracks eng and fra.
        assertTrue(audio.all { it.label.isNotBlank() })

        pm.selectAudio(audio[1])
        waitFor("the second audio track") { pm.audioTracks().getOrNull(1)?.selected == true }
        assertEquals(false, pm.audioTracks()[0].selected)

        pm.selectSubtitle(pm.subtitleTracks()[0])
        waitFor("the subtitle track") { pm.subtitleTracks().singleOrNull()?.selected == true }
        assertTrue(pm.subtitlesEnabled)
        // Selecting this Off option, built with -1 ids, turns subtitles off.
        pm.selectSubtitle(TrackOption("Off", -1, -1, false))
        waitFor("subtitles off") { !pm.subtitlesEnabled }
    }

    companion object {
        /**
         * A class rule gives one folder for the whole class, so ffmpeg renders the media once and
         * every test reuses it.
         */
        @get:ClassRule @JvmStatic val folder = TemporaryFolder()
        val media: Map<String, File> by lazy { makeMedia(folder.newFolder("media")) }
    }
}

/** Small test media made with ffmpeg in [dir]: an H.264 + AAC TS, and an MKV with two audio tracks and a subtitle track. */
internal fun makeMedia(dir: File): Map<String, File> {
    // One subtitle cue, Hello, spanning the first 20 seconds.
    val srt = File(dir, "en.srt").apply { writeText("1\n00:00:00,000 --> 00:00:20,000\nHello\n") }
    // A lavfi test pattern at 160x120 and 10 fps; tone adds a sine input at the given frequency.
    val video = listOf("-f", "lavfi", "-i", "testsrc=size=160x120:rate=10")
    val tone = { hz: Int -> listOf("-f", "lavfi", "-i", "sine=frequency=$hz") }
    // clip.ts: 3 seconds of H.264 video with AAC audio from the 440 Hz tone.
    ffmpeg(video + tone(440) + listOf("-t", "3", "-c:v", "libx264", "-preset", "ultrafast", "-c:a", "aac", File(dir, "clip.ts").path))
    // Inputs are 0 video, 1 and 2 the 440 and 880 Hz tones, 3 the srt; each -map takes one stream,
    // giving tracks.mkv 20 seconds with one video, two audio (eng, fra) and one subtitle track.
    ffmpeg(
        video + tone(440) + tone(880) + listOf("-i", srt.path, "-t", "20", "-map", "0:v", "-map", "1:a", "-map", "2:a", "-map", "3:s") +
            listOf("-c:v", "libx264", "-preset", "ultrafast", "-c:a", "aac", "-c:s", "srt") +
            listOf("-metadata:s:a:0", "language=eng", "-metadata:s:a:1", "language=fra", File(dir, "tracks.mkv").path)
    )
    // Keyed by file name; the map also holds en.srt.
    return dir.listFiles()!!.associateBy { it.name }
}

private fun ffmpeg(args: List<String>) {
    // -v error limits output to errors and -y overwrites old files; stderr is merged into stdout
    // so one read drains both.
    val p = ProcessBuilder(listOf("ffmpeg", "-v", "error", "-y") + args).redirectErrorStream(true).start()
    // Reading all output before waitFor keeps ffmpeg from stalling on a full pipe.
    val out = p.inputStream.bufferedReader().readText()
    // A non-zero exit throws IllegalStateException that carries ffmpeg's output.
    check(p.waitFor() == 0) { "ffmpeg failed: $out" }
}
