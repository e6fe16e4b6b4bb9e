/*
 * Drives a real LiveSession over a temporary Room database and playlist and checks its player
 * lifecycle: when leaving and returning to the player keeps the same PlayerManager, how app stop
 * and restore pause and resume streaming, and which navigation routes close the session. Session
 * calls run on Dispatchers.Main through onMain, while eventually polls in real time for state set
 * by background work. The database and session are lazy, so they are built only after the rule has
 * created the temp folder. Teardown closes the session on Main before it cancels the scope and
 * closes the database.
 */
package com.weldarix.player.player

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.createGraph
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
import com.weldarix.player.domain.GroupKey
import com.weldarix.player.domain.ParentalLock
import com.weldarix.player.ui.navigation.followWith
import java.io.File
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/** The session over a catalogue in a temp database, wired as the app's graph wires it. */
class LiveSessionTest {
    @get:Rule val tmp = TemporaryFolder()
    /**
     * Shared by the DataStore, ParentalLock and CatalogProvider; cancelled in tearDown after the
     * session has closed.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Built on first use, once tmp.root exists; the tests insert rows into this same database,
     * which the session then reads.
     */
    private val db by lazy {
        Room.databaseBuilder<AppDatabase>(File(tmp.root, "t.db").path) { findAndInstantiateDatabaseImpl(AppDatabase::class.java) }
            .setDriver(BundledSQLiteDriver()).setQueryCoroutineContext(Dispatchers.IO).build()
    }
    /**
     * Settings, channels and epg are built first because both the catalogue provider and the
     * session take them.
     */
    private val session by lazy {
        val settings = SettingsRepository(PreferenceDataStoreFactory.create(scope = scope) { File(tmp.root, "s.preferences_pb") })
        val channels = ChannelRepository(db.channelDao(), db.recentDao())
        val epg = EpgRepository(AppContext, OkHttpClient(), db.playlistDao(), db.channelDao(), db.programDao(), db.epgChannelDao(), settings)
        val guard = ConnectionGuard(AccountStatusRepository(db.playlistDao(), XtreamApi(OkHttpClient(), Json)))
        LiveSession(AppContext, OkHttpClient(), settings, CatalogProvider(channels, settings, ParentalLock(settings, scope), scope), channels, epg, guard)
    }

    @After fun tearDown() {
        // close runs on Main, like every session call in these tests, and before the scope and
        // database are torn down.
        onMain { session.close() }
        scope.cancel()
        db.close()
    }

    /**
     * Blocks the test thread until block has run on Dispatchers.Main, then returns its result.
     */
    private fun <T> onMain(block: () -> T): T = runBlocking { withContext(Dispatchers.Main) { block() } }

    /**
     * Polls every 50 ms for up to 20 seconds of wall-clock time and fails with condition not met
     * in time; the check runs on the test thread, not on Main.
     */
    private fun eventually(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!what()) {
            assertTrue(System.currentTimeMillis() < end, "condition not met in time")
            Thread.sleep(50)
        }
    }

    @Test fun leavingThePlayerReleasesItUnlessItComesBackAndRestoreResumesIt() {
        // makeMedia renders clip.ts with ffmpeg, a 3-second 160x120 transport stream.
        val clip = makeMedia(tmp.newFolder("media")).getValue("clip.ts")
        val id = runBlocking {
            // An M3U_FILE playlist whose one channel streams the local clip, so playback needs no
            // network.
            val playlist = db.playlistDao().insert(PlaylistEntity(name = "P", type = PlaylistType.M3U_FILE, url = clip.path))
            db.channelDao().upsertAll(listOf(ChannelEntity(playlistId = playlist, name = "One", groupTitle = "News",
                logoUrl = null, streamUrl = clip.path, tvgId = null, sortOrder = 0)))
            // The channel id is read back because the entity was built without one and the
            // database assigns it.
            db.channelDao().getForPlaylist(playlist).single().id
        }
        // Opens the channel in the All group and enters the player; the next line waits until the
        // manager reports playing.
        onMain { session.open(id, GroupKey.All); session.onPlayerEntered() }
        eventually { session.manager.value?.state?.value?.isPlaying == true }
        // Kept to check identity: later steps must either keep or drop this very instance.
        val manager = session.manager.value!!

        // Back on the player within the grace period: the same player goes on.
        onMain { session.onPlayerExited(); session.onPlayerEntered() }
        // The one-second wait gives any release scheduled by the exit time to run before the
        // identity check.
        Thread.sleep(1_000)
        assertSame(manager, session.manager.value)

        // Stopping the app stops streaming but keeps the manager; restore resumes streaming on the
        // same instance.
        onMain { session.onAppStopped() }
        assertTrue(!manager.isStreaming)
        onMain { session.restore() }
        assertTrue(manager.isStreaming)

        // An exit with no return lets the release go through: the manager becomes null within the
        // polling window and current is cleared.
        onMain { session.onPlayerExited() }
        eventually { session.manager.value == null }
        assertNull(session.current.value)
    }

    @Test fun routesWithoutLiveVideoCloseTheSessionWhileHomeAndThePlayerKeepIt() {
        val clip = makeMedia(tmp.newFolder("media")).getValue("clip.ts")
        // Route pattern with the player's arguments; the concrete
        // player?channelId=1&group=all&url=u below matches it.
        val player = "player?channelId={channelId}&group={group}&url={url}"
        val nav = onMain {
            // The controller is built on Main, and a ComposeNavigator is registered before the
            // graph's composable destinations are added.
            NavHostController().apply {
                navigatorProvider.addNavigator(ComposeNavigator())
                graph = createGraph("start") { listOf("start", "home", "settings", player).forEach { composable(it) {} } }
            }
        }
        // followWith feeds the back stack to the session from a Main coroutine, which the test
        // cancels at the end.
        val following = scope.launch(Dispatchers.Main) { nav.currentBackStackEntryFlow.followWith(session) }
        // Live TV's preview keeps its player visible while a route transition runs.
        onMain { session.playTest(clip.path); session.setPreviewVisible(true) }
        eventually { session.manager.value != null }
        val manager = session.manager.value

        // Going home, onto a player route and back again must keep the manager, checked again
        // after a second.
        onMain { nav.navigate("home") }
        onMain { nav.navigate("player?channelId=1&group=all&url=u") }
        onMain { nav.popBackStack() }
        Thread.sleep(1_000)
        assertSame(manager, session.manager.value)

        // settings has no live video, so the session drops the manager.
        onMain { nav.navigate("settings") }
        eventually { session.manager.value == null }
        following.cancel()
    }
}
