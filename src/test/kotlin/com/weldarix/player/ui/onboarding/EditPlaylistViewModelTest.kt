/*
 * Drives EditPlaylistViewModel end to end on a real Room database in a temporary folder, with real
 * settings, EPG, VOD and playlist repositories. A MockWebServer answers with the M3U text held in
 * m3u, an empty XMLTV guide, and an Xtream-style player_api. Each test fills the form with update,
 * calls save, and waits until the form is no longer importing. Where save succeeds, it also waits
 * for save's completion callback, then checks the database. The cases cover an M3U by URL, an M3U
 * from a file, an Xtream login with a wrong and then a right password, a blank required field, and
 * re-editing a playlist whose kept channels keep their favourite and hidden flags.
 */
package com.weldarix.player.ui.onboarding

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.lifecycle.SavedStateHandle
import androidx.room.Room
import androidx.room.util.findAndInstantiateDatabaseImpl
import androidx.sqlite.driver.bundled.BundledSQLiteDriver
import com.weldarix.player.compat.AppContext
import com.weldarix.player.data.db.AppDatabase
import com.weldarix.player.data.db.PlaylistType
import com.weldarix.player.data.remote.XtreamApi
import com.weldarix.player.data.repository.EpgRepository
import com.weldarix.player.data.repository.PlaylistRepository
import com.weldarix.player.data.repository.SettingsRepository
import com.weldarix.player.data.repository.VodRepository
import com.weldarix.player.domain.VodKind
import com.weldarix.player.work.RefreshScheduler
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class EditPlaylistViewModelTest {
    @get:Rule val tmp = TemporaryFolder()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val server = MockWebServer()
    /**
     * The text served at /list.m3u; the URL tests set it before saving.
     */
    private var m3u = ""
    /**
     * The trailing slash is trimmed so that paths such as /list.m3u can be appended directly.
     */
    private val base get() = server.url("/").toString().trimEnd('/')

    /**
     * A file database in the temporary folder with the bundled SQLite driver, built lazily after
     * the rule has created the folder.
     */
    private val db: AppDatabase by lazy {
        Room.databaseBuilder<AppDatabase>(File(tmp.root, "t.db").path) { findAndInstantiateDatabaseImpl(AppDatabase::class.java) }
            .setDriver(BundledSQLiteDriver()).setQueryCoroutineContext(Dispatchers.IO).build()
    }
    /**
     * Lenient and ignoring unknown keys, so the server's short JSON bodies parse.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }
    private val settings by lazy {
        SettingsRepository(PreferenceDataStoreFactory.create(scope = scope) { File(tmp.root, "s.preferences_pb") })
    }
    private val api = XtreamApi(OkHttpClient(), json)
    private val epg by lazy {
        EpgRepository(AppContext, OkHttpClient(), db.playlistDao(), db.channelDao(), db.programDao(), db.epgChannelDao(), settings)
    }
    private val vod by lazy { VodRepository(json, api, db.playlistDao(), db.vodDao(), db.progressDao(), settings, scope) }
    /**
     * The lazy chain builds epg and vod before playlists, which takes both.
     */
    private val playlists by lazy {
        PlaylistRepository(AppContext, OkHttpClient(), json, api, db.playlistDao(), db.channelDao(), epg, settings, vod)
    }

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val u = request.requestUrl!!
                val body = when {
                    u.encodedPath == "/list.m3u" -> m3u
                    u.encodedPath == "/xmltv.php" -> "<tv></tv>"
                    // Any path other than the three served ones gets a 404.
                    u.encodedPath != "/player_api.php" -> return MockResponse().setResponseCode(404)
                    // player_api answers with auth 0 unless the password is p, which is how the
                    // wrong-password test gets its refusal.
                    u.queryParameter("password") != "p" -> """{"user_info":{"auth":0}}"""
                    else -> when (u.queryParameter("action")) {
                        // With no action this is the login answer. With an action it returns one
                        // list each: live category 1 named News with stream 11, and VOD category 5
                        // with stream 21.
                        null -> """{"user_info":{"auth":1,"status":"Active"}}"""
                        "get_live_categories" -> """[{"category_id":"1","category_name":"News"}]"""
                        "get_live_streams" -> """[{"stream_id":11,"name":"News One","category_id":"1"}]"""
                        "get_vod_categories" -> """[{"category_id":"5","category_name":"EN - Films"}]"""
                        "get_vod_streams" -> """[{"stream_id":21,"name":"Film","category_id":"5","container_extension":"mp4"}]"""
                        else -> "[]"
                    }
                }
                // Every answer that is not a 404 goes out as a 200 with this body.
                return MockResponse().setBody(body)
            }
        }
    }

    @After fun tearDown() {
        // The scope is cancelled before the server stops, so background imports and VOD syncs end
        // first.
        scope.cancel()
        server.shutdown()
    }

    /**
     * Returns the first value matching what, failing after twenty seconds.
     */
    private fun <T> await(flow: StateFlow<T>, what: (T) -> Boolean): T =
        runBlocking { withTimeout(20_000) { flow.first(what) } }

    /**
     * Passes the id and the type name through a SavedStateHandle; the default id of -1 is what the
     * new-playlist tests use. It returns only once the form has loaded, so a test's update cannot
     * be overwritten by the load.
     */
    private fun vm(id: Long = -1L, type: PlaylistType? = null) =
        EditPlaylistViewModel(SavedStateHandle(mapOf("id" to id, "type" to type?.name)), playlists, RefreshScheduler({ playlists }, { epg }))
            .also { v -> await(v.form) { it.loaded } }

    /** Saves [vm]'s form and waits for the import; returns the form after it. */
    private fun save(vm: EditPlaylistViewModel): PlaylistForm {
        // Completed by the callback that save takes; the tests treat that callback as running only
        // on success.
        val done = CompletableDeferred<Unit>()
        vm.save { done.complete(Unit) }
        // The callback is awaited only when the form shows no error, since a failed save never
        // calls it.
        return await(vm.form) { !it.importing }.also { if (it.error == null) runBlocking { withTimeout(20_000) { done.await() } } }
    }

    /**
     * Each line of the form group|name|path becomes one EXTINF entry. For example, News|News
     * One|/live/1.ts gives group News, name News One and the URL base plus /live/1.ts.
     */
    private fun playlist(lines: String) = "#EXTM3U\n" + lines.trimIndent().lines().joinToString("\n") { line ->
        val (group, name, path) = line.split("|")
        "#EXTINF:-1 group-title=\"$group\",$name\n$base$path"
    }

    /**
     * The expected import is the two /live/ entries as channels, Film as one movie, and the two
     * Show entries as one series with two episodes.
     */
    private val channelsAndVod = playlist(
        """
        News|News One|/live/1.ts
        News|News Two|/live/2.ts
        EN - Films|Film (2020)|/movie/u/p/7.mp4
        EN - Shows|Show S01E01|/series/u/p/8.mp4
        EN - Shows|Show S01E02|/series/u/p/9.mp4
        """
    )

    private fun assertChannelsAndVod() = runBlocking {
        val p = playlists.getAll().single()
        assertEquals(listOf("News One", "News Two"), db.channelDao().getForPlaylist(p.id).map { it.name })
        assertEquals(1, vod.count(VodKind.MOVIE))
        assertEquals(1, vod.count(VodKind.SERIES))
        // Episodes are looked up by a key built from the playlist id, 1, and the group and show
        // name.
        assertEquals(2, db.vodDao().episodes("${p.id}:1:EN - Shows/Show").size)
    }

    @Test fun m3uUrlPlaylistImportsChannelsMoviesAndEpisodes() {
        m3u = channelsAndVod
        val vm = vm(type = PlaylistType.M3U_URL)
        // The URL playlist is saved with no name typed.
        vm.update { copy(url = "$base/list.m3u") }
        assertEquals(null, save(vm).error)
        assertChannelsAndVod()
    }

    @Test fun m3uFileOnDiskImportsTheSame() {
        val file = File(tmp.root, "list.m3u").apply { writeText(channelsAndVod) }
        val vm = vm(type = PlaylistType.M3U_FILE)
        assertEquals(PlaylistType.M3U_FILE, vm.form.value.type)
        // The file path goes in url, and fileLabel carries the file name.
        vm.update { copy(url = file.path, fileLabel = file.name) }
        assertEquals(null, save(vm).error)
        assertChannelsAndVod()
        // With no name typed, the playlist is named after the file label.
        assertEquals("list.m3u", runBlocking { playlists.getAll().single().name })
    }

    @Test fun xtreamLoginImportsLiveChannelsAndSyncsVod() {
        val vm = vm(type = PlaylistType.XTREAM)
        vm.update { copy(url = base, username = "u", password = "p") }
        assertEquals(null, save(vm).error)
        val ch = runBlocking { db.channelDao().getForPlaylist(playlists.getAll().single().id) }.single()
        // The stream URL is built as base/live/username/password/stream_id.ts, and the group comes
        // from category 1's name.
        assertEquals("News" to "$base/live/u/p/11.ts", ch.groupTitle to ch.streamUrl)
        // VOD syncs after the save returns, so the test waits for vod.version to rise before
        // counting movies.
        await(vod.version) { it > 0 }
        assertEquals(1, runBlocking { vod.count(VodKind.MOVIE) })
    }

    @Test fun xtreamWrongPasswordShowsTheRefusal() {
        val vm = vm(type = PlaylistType.XTREAM)
        vm.update { copy(url = base, username = "u", password = "wrong") }
        assertEquals("Login failed. Check the server URL, username and password.", save(vm).error)
        // The refused login still leaves one saved playlist, but with no channels.
        assertTrue(runBlocking { db.channelDao().getForPlaylist(playlists.getAll().single().id) }.isEmpty())
        // Saving again with the right password updates the same playlist.
        vm.update { copy(password = "p") }
        // single() shows that the second save updated that playlist rather than adding another.
        assertEquals(null, save(vm).error)
        assertEquals(1, runBlocking { db.channelDao().getForPlaylist(playlists.getAll().single().id) }.size)
    }

    @Test fun emptyRequiredFieldIsRefusedAndNothingSaved() {
        val vm = vm(type = PlaylistType.XTREAM)
        vm.update { copy(url = base, username = "", password = "p") }
        // The blank username fails validation before anything is saved or any request is sent, so
        // the callback must not run.
        vm.save { error("must not finish") }
        assertEquals("Server, username and password are all required", vm.form.value.error)
        assertEquals(0, runBlocking { playlists.count() })
        assertEquals(0, server.requestCount)
    }

    @Test fun editingReimportsAndKeepsFlagsOfChannelsThatStay() {
        // The first import has three channels in one group; Alpha is then marked favourite and
        // Beta hidden directly in the database.
        m3u = playlist("A|Alpha|/live/a.ts\nA|Beta|/live/b.ts\nA|Gamma|/live/c.ts")
        val first = vm()
        first.update { copy(url = "$base/list.m3u", name = "Mine") }
        save(first)
        val id = runBlocking { playlists.getAll().single().id }
        val before = runBlocking { db.channelDao().getForPlaylist(id) }.associateBy { it.name }
        runBlocking {
            db.channelDao().setFavorite(before.getValue("Alpha").id, true, 1)
            db.channelDao().setHidden(before.getValue("Beta").id, true)
        }
        // On re-import, Gamma is dropped and Delta is new, while Alpha and Beta stay.
        m3u = playlist("A|Alpha|/live/a.ts\nA|Beta|/live/b.ts\nA|Delta|/live/d.ts")
        // Opening with the saved id loads the stored name and URL into the form.
        val edit = vm(id)
        assertEquals("Mine" to "$base/list.m3u", edit.form.value.name to edit.form.value.url)
        assertEquals(null, save(edit).error)
        val after = runBlocking { db.channelDao().getForPlaylist(id) }.associateBy { it.name }
        assertEquals(setOf("Alpha", "Beta", "Delta"), after.keys)
        // Alpha keeps its row id, so kept channels are updated in place rather than reinserted.
        assertEquals(before.getValue("Alpha").id, after.getValue("Alpha").id)
        assertTrue(after.getValue("Alpha").isFavorite && after.getValue("Beta").isHidden)
        // The new Delta starts with neither flag set.
        assertTrue(!after.getValue("Delta").isFavorite && !after.getValue("Delta").isHidden)
    }
}
