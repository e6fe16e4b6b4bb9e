/*
 * Plays real MPEG-TS through PlayerViewModel and LiveSession against a MockWebServer. The server
 * serves ffmpeg-made video under /live/ and a player_api that reports the account at its
 * connection limit. Channels are inserted straight into a Room database in a temporary folder, and
 * the view model is built from a saved state of channel id and group route. Each step polls until
 * the current channel and the manager's URL match and the manager reports playing. The cases cover
 * recording recents and the last channel, zapping that wraps within a group, channel numbers, and
 * a declined connection-guard prompt.
 */
package com.weldarix.player.ui.player

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.lifecycle.SavedStateHandle
import androidx.room.Room
import androidx.room.util.findAndInstantiateDatabaseImpl
import androidx.sqlite.driver.bundled.BundledSQLiteDriver
import com.weldarix.player.compat.AppContext
import com.weldarix.player.data.db.AppDatabase
import com.weldarix.player.data.db.ChannelEntity
import com.weldarix.player.data.db.PlaylistEntity
import com.weldarix.player.data.db.PlaylistType
import com.weldarix.player.data.remote.XtreamApi
import com.weldarix.player.data.repository.AccountStatusRepository
import com.weldarix.player.data.repository.ChannelRepository
import com.weldarix.player.data.repository.EpgRepository
import com.weldarix.player.data.repository.SettingsRepository
import com.weldarix.player.domain.CatalogProvider
import com.weldarix.player.domain.Channel
import com.weldarix.player.domain.GroupKey
import com.weldarix.player.domain.ParentalLock
import com.weldarix.player.player.ConnectionGuard
import com.weldarix.player.player.LiveSession
import com.weldarix.player.player.PlayerManager
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class PlayerViewModelTest {
    @get:Rule val tmp = TemporaryFolder()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val server = MockWebServer()
    private val base get() = server.url("/").toString().trimEnd('/')
    /**
     * Paths of every /live/ request, appended under a lock from the server's thread.
     */
    private val liveRequests = mutableListOf<String>()

    private val db: AppDatabase by lazy {
        Room.databaseBuilder<AppDatabase>(File(tmp.root, "t.db").path) { findAndInstantiateDatabaseImpl(AppDatabase::class.java) }
            .setDriver(BundledSQLiteDriver()).setQueryCoroutineContext(Dispatchers.IO).build()
    }
    private val settings by lazy {
        SettingsRepository(PreferenceDataStoreFactory.create(scope = scope) { File(tmp.root, "s.preferences_pb") })
    }
    /**
     * Lazy and shared with the session, so the test can watch the same guard's pending request and
     * answer it.
     */
    private val guard by lazy {
        ConnectionGuard(AccountStatusRepository(db.playlistDao(), XtreamApi(OkHttpClient(), Json { ignoreUnknownKeys = true })))
    }
    /**
     * Builds the catalogue, channel, EPG and guard chain the view model plays through; tearDown
     * closes it first.
     */
    private val session by lazy {
        val channels = ChannelRepository(db.channelDao(), db.recentDao())
        val epg = EpgRepository(AppContext, OkHttpClient(), db.playlistDao(), db.channelDao(), db.programDao(), db.epgChannelDao(), settings)
        LiveSession(AppContext, OkHttpClient(), settings, CatalogProvider(channels, settings, ParentalLock(settings, scope), scope), channels, epg, guard)
    }

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.requestUrl!!.encodedPath
                return when {
                    path == "/player_api.php" ->
                        MockResponse().setBody("""{"user_info":{"auth":1,"active_cons":"2","max_connections":"2"}}""")
                    path.startsWith("/live/") -> {
                        synchronized(liveRequests) { liveRequests += path }
                        // Every live path gets the same MPEG-TS bytes with a video/mp2t content
                        // type.
                        MockResponse().setHeader("Content-Type", "video/mp2t").setBody(Buffer().write(media))
                    }
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
    }

    @After fun tearDown() {
        // The session is closed before its scope is cancelled and the server stops, so no playback
        // is left fetching.
        session.close()
        scope.cancel()
        server.shutdown()
    }

    /** Stores a playlist of [type] with channels named "group/name" streaming from `path`. */
    private fun channels(type: PlaylistType, vararg entries: Pair<String, String>): List<Channel> = runBlocking {
        val id = db.playlistDao().insert(PlaylistEntity(name = "P", type = type, url = base, username = "u", password = "p"))
        db.channelDao().upsertAll(entries.mapIndexed { i, (n, path) ->
            ChannelEntity(playlistId = id, name = n.substringAfter('/'), groupTitle = n.substringBefore('/'),
                logoUrl = null, streamUrl = base + path, tvgId = null, sortOrder = i)
        })
        db.channelDao().getForPlaylist(id).map { Channel(it.id, id, 0, it.name, it.groupTitle, null, it.streamUrl, null, false, 0, null, null) }
    }

    private fun news() = channels(PlaylistType.M3U_URL,
        "News/N1" to "/live/1.ts", "News/N2" to "/live/2.ts", "News/N3" to "/live/3.ts", "Sport/S1" to "/live/4.ts")

    /**
     * The group defaults to the channel's own group, passed as its route.
     */
    private fun vm(channel: Channel, group: GroupKey = GroupKey.Named(channel.group)) =
        PlayerViewModel(SavedStateHandle(mapOf("channelId" to channel.id, "group" to group.route)), session)

    /**
     * Polls every 50 ms and fails once the given number of seconds has passed.
     */
    private fun eventually(seconds: Int = 20, what: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!what()) {
            assertTrue(System.currentTimeMillis() < end, "condition not met in ${seconds}s")
            Thread.sleep(50)
        }
    }

    /**
     * Waits until this channel is current and the manager has its URL, then until that manager
     * reports playing.
     */
    private fun PlayerViewModel.playing(ch: Channel): PlayerManager {
        eventually { current.value?.id == ch.id && manager.value?.url == ch.streamUrl }
        return manager.value!!.also { m -> eventually { m.state.value.isPlaying } }
    }

    @Test fun openingAChannelPlaysItAndRecordsItAsRecentAndLast() {
        val (_, n2) = news()
        val vm = vm(n2)
        vm.playing(n2)
        eventually { vm.recents.value.firstOrNull()?.id == n2.id }
        assertEquals(n2.id, runBlocking { settings.current().lastChannelId })
    }

    @Test fun zappingMovesThroughTheGroupAndWraps() {
        val (n1, _, n3) = news()
        val vm = vm(n3)
        vm.playing(n3)
        // From N3, the last of the three News channels, +1 wraps to N1; Sport's S1 is outside the
        // group.
        vm.zap(1)
        vm.playing(n1)
        // -1 from N1 wraps back to N3.
        vm.zap(-1)
        vm.playing(n3)
        // lastChannel returns true and switches back to the previously played N1.
        assertTrue(vm.lastChannel())
        vm.playing(n1)
    }

    @Test fun aNumberPicksThatChannelAndAnUnknownNumberDoesNothing() {
        val (n1, _, _, s1) = news()
        val vm = vm(n1)
        vm.playing(n1)
        // Number 4 finds S1 even though the player is in the News group, so numbers follow the
        // whole list's order.
        assertEquals(s1.id, vm.channelForNumber(4)?.id)
        assertTrue(vm.playNumber(4))
        vm.playing(s1)
        // With no ninth channel, the lookup is null, playNumber returns false, and S1 stays
        // current.
        assertNull(vm.channelForNumber(9))
        assertFalse(vm.playNumber(9))
        assertEquals(s1.id, vm.current.value?.id)
    }

    @Test fun atTheConnectionCapTheGuardAsksAndNoPlaysNothing() {
        // A stream closed by an earlier test in this JVM would be discounted from the provider's count.
        ConnectionGuard::class.java.getDeclaredField("lastLocalStreamEnd").apply { isAccessible = true }.setLong(null, 0L)
        // An Xtream playlist, so the guard checks the account before playing.
        val ch = channels(PlaylistType.XTREAM, "News/X" to "/live/u/p/9.ts").single()
        val vm = vm(ch)
        // Subscribed before the view model gets going, so the declined emission cannot be missed.
        val declined = scope.async(start = CoroutineStart.UNDISPATCHED) { vm.declined.first() }
        val request = runBlocking { withTimeout(20_000) { guard.pending.first { it != null }!! } }
        // The prompt carries the server's counts: 2 active out of 2 allowed.
        assertEquals(2 to 2, request.active to request.max)
        guard.answer(false)
        runBlocking { withTimeout(20_000) { declined.await() } }
        // After the refusal, the view model drops the current channel and never creates a manager.
        eventually { vm.current.value == null }
        assertNull(vm.manager.value)
        // No live stream was ever requested.
        assertTrue(liveRequests.isEmpty())
    }

    companion object {
        /**
         * Written once per class run by makeMedia and served by every live response.
         */
        private lateinit var media: ByteArray

        /** A few seconds of MPEG-TS video made with ffmpeg, served as every live stream. */
        @BeforeClass @JvmStatic fun makeMedia() {
            val f = File.createTempFile("live", ".ts")
            // Five seconds of a 160x120 test pattern at 25 fps, encoded as MPEG-2 in an MPEG-TS
            // container. ffmpeg must be on the PATH.
            val ok = ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25",
                "-t", "5", "-c:v", "mpeg2video", "-f", "mpegts", f.path).inheritIO().start().waitFor()
            // A non-zero exit from ffmpeg fails the whole class before any test runs.
            check(ok == 0) { "ffmpeg failed" }
            media = f.readBytes()
            // The bytes are kept in memory, so the temporary file is deleted once it has been
            // read.
            f.delete()
        }
    }
}
