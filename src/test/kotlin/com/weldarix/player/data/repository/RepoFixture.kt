/*
 * Builds the data layer for repository tests over a temp folder: a Room database on the bundled
 * SQLite driver with the 2-to-3 migration, a DataStore settings file, and the EPG, VOD and
 * playlist repositories sharing one OkHttp client, one JSON setup and one coroutine scope. A
 * MockWebServer plays the provider: tests call serve to install routes, then url to point a
 * playlist at the server. close cancels the scope before it shuts the server down and closes the
 * database.
 */
package com.weldarix.player.data.repository

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.room.Room
import androidx.room.util.findAndInstantiateDatabaseImpl
import androidx.sqlite.driver.bundled.BundledSQLiteDriver
import com.weldarix.player.compat.Context
import com.weldarix.player.data.db.AppDatabase
import com.weldarix.player.data.db.MIGRATION_2_3
import com.weldarix.player.data.remote.XtreamApi
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okio.Buffer
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/** The data layer joined as the app's graph joins it, over a database and settings in [dir]. */
class RepoFixture(dir: File) : AutoCloseable {
    /**
     * SupervisorJob keeps one failed child from cancelling its siblings; this scope is handed to
     * the DataStore and to VodRepository, and close cancels it.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val okHttp = OkHttpClient()
    /**
     * Ignoring unknown keys and parsing leniently let the served JSON carry fields the models
     * don't declare.
     */
    val json = Json { ignoreUnknownKeys = true; isLenient = true }
    /**
     * The database is a file in dir, so a fresh temp folder gives each test an empty database;
     * queries run on Dispatchers.IO.
     */
    val db: AppDatabase = Room.databaseBuilder<AppDatabase>(
        name = File(dir, "opentv.db").absolutePath,
        factory = { findAndInstantiateDatabaseImpl(AppDatabase::class.java) },
    ).setDriver(BundledSQLiteDriver()).setQueryCoroutineContext(Dispatchers.IO).addMigrations(MIGRATION_2_3).build()
    val settings = SettingsRepository(
        PreferenceDataStoreFactory.create(scope = scope) { File(dir, "settings.preferences_pb") },
    )
    val api = XtreamApi(okHttp, json)
    val epg = EpgRepository(
        Context(), okHttp, db.playlistDao(), db.channelDao(), db.programDao(), db.epgChannelDao(), settings,
    )
    val vod = VodRepository(json, api, db.playlistDao(), db.vodDao(), db.progressDao(), settings, scope)
    /**
     * PlaylistRepository takes epg and vod, so both must be built before it; all three hold the
     * same settings and DAO instances.
     */
    val playlists = PlaylistRepository(Context(), okHttp, json, api, db.playlistDao(), db.channelDao(), epg, settings, vod)
    val server = MockWebServer()

    /**
     * Serves [routes] (text or bytes) by path, `player_api.php` by its `action` (no action: the
     * login answer).
     */
    fun serve(routes: Map<String, Any>) {
        // Each call replaces the whole dispatcher, so a later serve drops the earlier routes
        // rather than adding to them.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val url = request.requestUrl!!
                // Example: /player_api.php?username=u&action=get_vod_streams becomes
                // api:get_vod_streams, and a call with no action becomes api: alone; every other
                // request is keyed by its encoded path, such as /epg.xml, and its query is
                // ignored.
                val key = if (url.encodedPath == "/player_api.php") "api:" + (url.queryParameter("action") ?: "") else url.encodedPath
                // An unknown key answers 404; a ByteArray is written raw so binary bodies arrive
                // intact, and any other value is sent as its toString text.
                return when (val body = routes[key]) {
                    null -> MockResponse().setResponseCode(404)
                    is ByteArray -> MockResponse().setBody(Buffer().write(body))
                    else -> MockResponse().setBody(body.toString())
                }
            }
        }
    }

    /**
     * Absolute URL on the mock server; url("/") is the base that tests trim and store as the
     * playlist address.
     */
    fun url(path: String): String = server.url(path).toString()

    override fun close() {
        // The scope goes first so background work stops before the server and database it uses are
        // closed.
        scope.cancel()
        server.shutdown()
        db.close()
    }
}
