/*
 * Serves a generated M3U playlist and XMLTV guide from a MockWebServer, imports them into a temp
 * Room database through the real repositories, and builds view models over that data. The list
 * named drives both documents, so every channel has guide entries; programme times are relative to
 * now, taken when the fixture is built. Tests call import before reading catalogue state, then
 * await on view model flows. Handed-out view models sit in a ViewModelStore so close clears them
 * before cancelling the shared scope, stopping the server and closing the database.
 */
package com.weldarix.player.ui.home

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import androidx.room.Room
import androidx.room.util.findAndInstantiateDatabaseImpl
import androidx.sqlite.driver.bundled.BundledSQLiteDriver
import com.weldarix.player.compat.AppContext
import com.weldarix.player.data.db.AppDatabase
import com.weldarix.player.data.db.PlaylistEntity
import com.weldarix.player.data.db.PlaylistType
import com.weldarix.player.data.remote.XtreamApi
import com.weldarix.player.data.repository.AccountStatusRepository
import com.weldarix.player.data.repository.ChannelRepository
import com.weldarix.player.data.repository.EpgRepository
import com.weldarix.player.data.repository.PlaylistRepository
import com.weldarix.player.data.repository.ReminderRepository
import com.weldarix.player.data.repository.SettingsRepository
import com.weldarix.player.data.repository.VodRepository
import com.weldarix.player.domain.CatalogProvider
import com.weldarix.player.domain.Channel
import com.weldarix.player.domain.ChannelCatalog
import com.weldarix.player.domain.ParentalLock
import com.weldarix.player.player.ConnectionGuard
import com.weldarix.player.player.LiveSession
import com.weldarix.player.ui.guide.GuideViewModel
import com.weldarix.player.ui.search.SearchViewModel
import java.io.Closeable
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * A temp database filled by importing an M3U playlist and its XMLTV guide from a local server,
 * with the repositories and view models wired as the app wires them.
 *
 * Channels: Sky News, News One, News Two (group News), Sport One, Sport Two (Sports), Kids TV
 * (Kids), then [bulk] channels "Bulk n" (Bulk); one movie. Each channel has a programme on now and
 * one next; Sport One also has "Arsenal vs Chelsea" in two hours.
 */
class LiveFixture(root: File, private val bulk: Int = 0) : Closeable {
    /**
     * Taken once; Now on X runs from 30 minutes before this to 30 minutes after.
     */
    val now = System.currentTimeMillis()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val server = MockWebServer()
    /**
     * Holds every view model handed out, so close can clear them.
     */
    private val store = ViewModelStore()
    /**
     * Computed on each read; the trailing slash is trimmed so joined paths have one slash.
     */
    private val base get() = server.url("/").toString().trimEnd('/')

    /**
     * Each Triple is tvg-id, group and display name; bulk = 60 adds bulk1 to bulk60.
     */
    private val named = listOf(
        Triple("news0", "News", "Sky News"), Triple("news1", "News", "News One"), Triple("news2", "News", "News Two"),
        Triple("sport1", "Sports", "Sport One"), Triple("sport2", "Sports", "Sport Two"), Triple("kids1", "Kids", "Kids TV"),
    ) + (1..bulk).map { Triple("bulk$it", "Bulk", "Bulk $it") }

    private val db = Room.databaseBuilder<AppDatabase>(File(root, "t.db").path) { findAndInstantiateDatabaseImpl(AppDatabase::class.java) }
        .setDriver(BundledSQLiteDriver()).setQueryCoroutineContext(Dispatchers.IO).build()
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }
    /**
     * One DataStore file backs both settings and reminders, since DataStore allows one active
     * instance per file.
     */
    private val dataStore = PreferenceDataStoreFactory.create(scope = scope) { File(root, "s.preferences_pb") }
    private val api = XtreamApi(OkHttpClient(), json)
    val settings = SettingsRepository(dataStore)
    val channels = ChannelRepository(db.channelDao(), db.recentDao())
    val epg = EpgRepository(AppContext, OkHttpClient(), db.playlistDao(), db.channelDao(), db.programDao(), db.epgChannelDao(), settings)
    val vod = VodRepository(json, api, db.playlistDao(), db.vodDao(), db.progressDao(), settings, scope)
    /**
     * Takes epg and vod, so both are built above it.
     */
    private val playlists = PlaylistRepository(AppContext, OkHttpClient(), json, api, db.playlistDao(), db.channelDao(), epg, settings, vod)
    private val accounts = AccountStatusRepository(db.playlistDao(), api)
    private val reminders = ReminderRepository(dataStore, json, scope)
    val lock = ParentalLock(settings, scope)
    val catalog = CatalogProvider(channels, settings, lock, scope)

    init {
        // Only the two documents are served; any other path answers 404.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.encodedPath) {
                "/list.m3u" -> MockResponse().setBody(m3u())
                "/epg.xml" -> MockResponse().setBody(xmltv())
                else -> MockResponse().setResponseCode(404)
            }
        }
    }

    /**
     * Example row: #EXTINF:-1 tvg-id="news1" group-title="News",News One, then
     * $base/live/news1.ts; the last entry puts Film (2020) in EN - Films with a movie URL.
     */
    private fun m3u() = "#EXTM3U\n" + named.joinToString("") { (id, group, name) ->
        "#EXTINF:-1 tvg-id=\"$id\" group-title=\"$group\",$name\n$base/live/$id.ts\n"
    } + "#EXTINF:-1 group-title=\"EN - Films\",Film (2020)\n$base/movie/u/p/7.mp4\n"

    private fun xmltv(): String {
        // XMLTV timestamps in UTC, digits then a +0000 offset.
        val format = SimpleDateFormat("yyyyMMddHHmmss Z").apply { timeZone = TimeZone.getTimeZone("UTC") }
        fun programme(id: String, from: Long, to: Long, title: String) =
            "<programme start=\"${format.format(Date(from))}\" stop=\"${format.format(Date(to))}\" channel=\"$id\"><title>$title</title></programme>"
        // half is 30 minutes: Now runs from -30 to +30 minutes, Next from +30 to +90, and the
        // match from +120 to +240.
        val half = 30 * 60_000L
        return "<tv>" + named.joinToString("") { (id, _, name) ->
            "<channel id=\"$id\"><display-name>$name</display-name></channel>" +
                programme(id, now - half, now + half, "Now on $name") + programme(id, now + half, now + 3 * half, "Next on $name")
        } + programme("sport1", now + 4 * half, now + 8 * half, "Arsenal vs Chelsea") + "</tv>"
    }

    /** Imports the playlist and its guide; returns the catalogue once it lists every channel. */
    fun import(): ChannelCatalog {
        runBlocking {
            // Save, import and refresh run in this order: import needs the saved id, and refresh
            // is given the stored entity, which carries the epgUrl.
            val id = playlists.save(PlaylistEntity(name = "Test", type = PlaylistType.M3U_URL, url = "$base/list.m3u", epgUrl = "$base/epg.xml"))
            playlists.import(id)
            epg.refresh(playlists.get(id)!!)
        }
        // The catalogue flow catches up after import, so this waits until it lists every named
        // channel and each has an epgId from the guide; the film is not counted among them.
        return await(catalog.catalog) { c -> c != null && c.all.size == named.size && c.all.all { it.epgId != null } }!!
    }

    /**
     * Reads the current catalogue, so it belongs after import; before it the value is null and !!
     * throws.
     */
    fun channel(name: String): Channel = catalog.catalog.value!!.byId.values.first { it.name == name }

    /**
     * Blocks until the flow emits a value that passes what, and throws a timeout after 20 seconds.
     */
    fun <T> await(flow: Flow<T>, what: (T) -> Boolean): T = runBlocking { withTimeout(20_000) { flow.first(what) } }

    /**
     * Polls every 20 ms for state that is not a flow.
     */
    fun awaitTrue(what: () -> Boolean) = runBlocking { withTimeout(20_000) { while (!what()) delay(20) } }

    /**
     * Stored under its toString so close can clear every view model handed out.
     */
    private fun <T : ViewModel> keep(vm: T): T = vm.also { store.put(it.toString(), it) }

    /**
     * Each call builds a new LiveSession with its own OkHttpClient and ConnectionGuard.
     */
    fun home() = keep(
        HomeViewModel(
            catalog, epg, channels, settings, lock,
            LiveSession(AppContext, OkHttpClient(), settings, catalog, channels, epg, ConnectionGuard(accounts)),
        ),
    )

    fun dashboard() = keep(DashboardViewModel(catalog, epg, vod, accounts, reminders, channels))

    fun guide() = keep(GuideViewModel(catalog, epg))

    fun search() = keep(SearchViewModel(catalog, epg))

    override fun close() {
        // Clearing the store runs the view models' onCleared before the scope and database they
        // use are gone.
        store.clear()
        scope.cancel()
        server.shutdown()
        db.close()
    }
}
