/*
 * Runs the VOD browser, detail and player view models together over a temporary Room database and
 * DataStore, with a MockWebServer answering the provider's API calls and serving the media. setUp
 * inserts a playlist pointing at that server; detail then syncs the catalogue and waits for it
 * before opening a title, and the shared VodPlayQueue carries what a detail page prepares into the
 * next player. Each player lives in its own ViewModelStore, so clearing a store ends playback as
 * leaving the screen does and lets the tests check the saved progress. State is awaited by polling
 * with eventually, since the tests read the view models' values directly.
 */
package com.weldarix.player.ui.vod

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.room.Room
import androidx.room.util.findAndInstantiateDatabaseImpl
import androidx.sqlite.driver.bundled.BundledSQLiteDriver
import com.weldarix.player.compat.AppContext
import com.weldarix.player.data.db.AppDatabase
import com.weldarix.player.data.db.PlaylistEntity
import com.weldarix.player.data.db.PlaylistType
import com.weldarix.player.data.remote.XtreamApi
import com.weldarix.player.data.repository.AccountStatusRepository
import com.weldarix.player.data.repository.SettingsRepository
import com.weldarix.player.data.repository.VodRepository
import com.weldarix.player.data.repository.isInProgress
import com.weldarix.player.domain.ContentLanguage
import com.weldarix.player.domain.ParentalLock
import com.weldarix.player.domain.Playable
import com.weldarix.player.domain.VodKind
import com.weldarix.player.player.ConnectionGuard
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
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
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/** The VOD view models joined as the app's graph joins them, over a temp database and a fake Xtream provider. */
class VodViewModelsTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * Passed to the DataStore, VodRepository, each ParentalLock and each player view model;
     * tearDown cancels it only after the players are cleared.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val server = MockWebServer()
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }
    private val db: AppDatabase by lazy {
        Room.databaseBuilder<AppDatabase>(File(tmp.root, "t.db").path) { findAndInstantiateDatabaseImpl(AppDatabase::class.java) }
            .setDriver(BundledSQLiteDriver()).setQueryCoroutineContext(Dispatchers.IO).build()
    }
    private val settings by lazy {
        SettingsRepository(PreferenceDataStoreFactory.create(scope = scope) { File(tmp.root, "s.preferences_pb") })
    }
    private val api = XtreamApi(OkHttpClient(), json)
    private val vod by lazy { VodRepository(json, api, db.playlistDao(), db.vodDao(), db.progressDao(), settings, scope) }
    /**
     * One queue is given to every detail and player view model, so what a detail page queues is
     * what the next player plays.
     */
    private val queue = VodPlayQueue()
    private val stores = mutableListOf<ViewModelStore>()
    private var playlistId = 0L

    init {
        // Routes by path: player_api.php answers by its action parameter, paths ending in .mp4 get
        // the movie bytes, anything else gets 404.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val url = request.requestUrl!!
                if (url.encodedPath != "/player_api.php") return if (url.encodedPath.endsWith(".mp4")) media(request) else MockResponse().setResponseCode(404)
                // The fixed catalogue: Action holds two movies and Drama one, which the browser
                // tests count; only vod_id 11 has details, and the episodes come out of order with
                // title prefixes that the view model is expected to sort and strip.
                return MockResponse().setBody(
                    when (url.queryParameter("action")) {
                        "get_vod_categories" -> """[{"category_id":"1","category_name":"Action"},{"category_id":"2","category_name":"Drama"}]"""
                        "get_vod_streams" -> """[{"stream_id":"11","name":"Alpha Strike (2020)","category_id":"1","container_extension":"mp4"},
                            {"stream_id":"12","name":"Bravo Run","category_id":"1"},{"stream_id":"21","name":"Quiet Days","category_id":"2"}]"""
                        "get_series_categories" -> """[{"category_id":"5","category_name":"Shows"}]"""
                        "get_series" -> """[{"series_id":"31","name":"Harbor Lights","category_id":"5"}]"""
                        "get_vod_info" -> if (url.queryParameter("vod_id") != "11") "[]" else
                            """{"info":{"plot":"A heist.","director":"Jo Park","releasedate":"2020-04-01","duration":"01:42:00",
                            "youtube_trailer":"abc","backdrop_path":["http://img/b.jpg"]}}"""
                        "get_series_info" -> """{"info":{"plot":"At sea."},"episodes":{
                            "2":[{"id":"401","episode_num":"1","season":"2","title":"Return","container_extension":"mp4"}],
                            "1":[{"id":"302","episode_num":"2","season":"1","title":"S01E02 - Storm","container_extension":"mp4"},
                                 {"id":"301","episode_num":"1","season":"1","title":"Harbor Lights - Arrival","container_extension":"mp4"}]}}"""
                        // The login answer: room for one more connection.
                        else -> """{"user_info":{"auth":1,"active_cons":"0","max_connections":"1"}}"""
                    },
                )
            }
        }
    }

    /** The movie file, in ranges as a seekable HTTP server gives it. */
    private fun media(request: RecordedRequest): MockResponse {
        // Trace: Range bytes=1000- becomes 1000-, then 1000, so the reply is 206 with the bytes
        // from 1000 to the end; without a Range header from is null and the whole file comes back
        // with 200.
        val from = request.getHeader("Range")?.removePrefix("bytes=")?.substringBefore('-')?.toIntOrNull()
        return MockResponse().setResponseCode(if (from != null) 206 else 200)
            .setHeader("Content-Type", "video/mp4").setHeader("Accept-Ranges", "bytes")
            .apply { if (from != null) setHeader("Content-Range", "bytes $from-${movie.size - 1}/${movie.size}") }
            .setBody(Buffer().write(movie, from ?: 0, movie.size - (from ?: 0)))
    }

    @Before fun setUp() {
        // The returned row id becomes playlistId, and the playlist's URL is the mock server's
        // root, so the provider calls go to the dispatcher above.
        playlistId = runBlocking {
            // The provider's names carry no language labels, so no language filter applies.
            settings.setContentLanguage(ContentLanguage.ALL)
            db.playlistDao().insert(
                PlaylistEntity(name = "P", type = PlaylistType.XTREAM, url = server.url("/").toString(), username = "u", password = "p"),
            )
        }
    }

    @After fun tearDown() {
        // Clearing the stores first runs each remaining player's clean-up while the scope and the
        // server are still up.
        stores.forEach { it.clear() }
        scope.cancel()
        server.shutdown()
    }

    /**
     * Polls what every 50 ms until it returns true; once seconds have passed the assertion fails
     * with its message, and a condition already true returns at once without sleeping.
     */
    private fun eventually(seconds: Int = 20, what: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!what()) {
            assertTrue(System.currentTimeMillis() < end, "condition not met in ${seconds}s")
            Thread.sleep(50)
        }
    }

    private fun browser(kind: VodKind = VodKind.MOVIE) =
        VodBrowserViewModel(vod, ParentalLock(settings, scope)).also { it.bind(kind) }

    private fun VodBrowserViewModel.titles() = entries.value.map { it.item.name }

    /**
     * Returns null while no category with this id is listed, so waiting on a count also waits for
     * the category to appear.
     */
    private fun VodBrowserViewModel.count(id: String) = categories.value.firstOrNull { it.id == id }?.count

    /** Syncs the provider's catalogue, then opens the detail page of the title [remoteId] of [kind]. */
    private fun detail(kind: VodKind, remoteId: String): VodDetailViewModel {
        // Title key of the form playlistId:kind code:remote id, passed to the detail view model
        // under key as a navigation argument would be.
        val key = "$playlistId:${kind.code}:$remoteId"
        vod.syncInBackground(true)
        // A version above 0 is taken as a finished sync; the wait fails after 20,000 ms.
        runBlocking { withTimeout(20_000) { vod.version.first { it > 0 } } }
        return VodDetailViewModel(SavedStateHandle(mapOf("key" to key)), vod, queue).also { vm -> eventually { vm.item.value != null } }
    }

    /** A player over the queue, owned by a store so that leaving it runs the player's own clean-up. */
    private fun player(): Pair<VodPlayerViewModel, ViewModelStore> {
        val store = ViewModelStore().also { stores += it }
        // The guard's account status comes from the login answer in the dispatcher, which reports
        // 0 of 1 connections in use.
        val guard = ConnectionGuard(AccountStatusRepository(db.playlistDao(), api))
        val factory = viewModelFactory { initializer { VodPlayerViewModel(AppContext, OkHttpClient(), settings, queue, vod, scope, guard) } }
        // ViewModelProvider makes the player inside store, so clearing that store runs the view
        // model's onCleared as leaving the screen does.
        return ViewModelProvider.create(store, factory)[VodPlayerViewModel::class] to store
    }

    @Test fun listsTheCategoriesAndACategorysTitles() {
        val vm = browser()
        eventually { vm.count("Action") == 2 }
        // The three built-in rows come first, then the provider's categories in the order it sent
        // them.
        assertEquals(listOf("CONTINUE", "FAVORITES", "RECENT", "Action", "Drama"), vm.categories.value.map { it.id })
        assertEquals(listOf("Continue watching", "Favorites", "Recently added"), vm.categories.value.take(3).map { it.label })
        vm.select("Drama")
        eventually { vm.titles() == listOf("Quiet Days") }
        vm.select("Action")
        eventually { vm.titles() == listOf("Alpha Strike (2020)", "Bravo Run") }
    }

    @Test fun searchFindsTitlesByName() {
        val vm = browser()
        eventually { vm.count("Action") == 2 }
        vm.setQuery("bravo")
        eventually { vm.titles() == listOf("Bravo Run") }
        vm.setQuery(null)
        eventually { vm.titles().size == 3 }
        // Clearing the search while a category still loads ends the loading too.
        runBlocking(Dispatchers.Main) { vm.select("Drama"); vm.setQuery("") }
        eventually { !vm.loading.value }
    }

    @Test fun aFavouriteAppearsInFavorites() {
        val vm = browser()
        vm.select("Action")
        eventually { vm.titles().size == 2 }
        vm.toggleFavorite(vm.entries.value.first { it.item.name == "Bravo Run" }.item)
        eventually { vm.count("FAVORITES") == 1 }
        vm.select("FAVORITES")
        eventually { vm.titles() == listOf("Bravo Run") }
    }

    @Test fun aMoviesDetailComesFromGetVodInfo() {
        val vm = detail(VodKind.MOVIE, "11")
        eventually { vm.detail.value != null }
        val d = vm.detail.value!!
        // The duration 01:42:00 from get_vod_info is expected as 1h 42m, and the backdrop is the
        // first entry of backdrop_path.
        assertEquals(listOf("A heist.", "Jo Park", "1h 42m", "abc", "http://img/b.jpg"), listOf(d.plot, d.director, d.durationText, d.trailerYoutubeId, d.backdrop))
        assertEquals("Alpha Strike (2020)", vm.item.value!!.name)
    }

    @Test fun aSeriesSeasonsAndEpisodesComeFromGetSeriesInfo() {
        val vm = detail(VodKind.SERIES, "31")
        eventually { vm.series.value != null }
        val s = vm.series.value!!
        // The provider sends season 2 first and the season 1 episodes in reverse; both seasons and
        // episodes come back sorted, and the S01E02 - and Harbor Lights - prefixes are dropped
        // from the labels.
        assertEquals(listOf(1, 2), s.seasons)
        assertEquals(listOf("S1 E1 · Arrival", "S1 E2 · Storm", "S2 E1 · Return"), s.episodes.map { episodeLabel(it) })
        assertEquals("At sea.", vm.detail.value!!.plot)
        // Nothing watched yet: the series starts at its first episode.
        assertEquals("301", vm.resumeEpisode(s)!!.id)
        vm.selectSeason(2)
        assertEquals(2, vm.season.value)
    }

    @Test fun stoppingAMovieSavesItsPositionForContinueWatchingAndResume() {
        val movie = detail(VodKind.MOVIE, "11")
        movie.prepareMovie(fromStart = false)
        val (first, store) = player()
        eventually { first.manager.value?.state?.value?.isPlaying == true }
        val m = first.manager.value!!
        // The state holders passed to seekBy are fresh ones the test never reads; only the 90,000
        // ms jump matters.
        seekBy(m, mutableLongStateOf(0), mutableStateOf(false), mutableIntStateOf(0), 90_000)
        eventually { m.player.currentPosition >= 90_000 }
        // Clearing the store ends the player as leaving the screen does, after which its position
        // is expected in the stored progress.
        store.clear()

        val key = movie.item.value!!.key
        eventually { movie.progress.value[key]?.isInProgress == true }
        val saved = movie.progress.value.getValue(key).positionMs
        val vm = browser()
        eventually { vm.count("CONTINUE") == 1 }
        vm.select("CONTINUE")
        eventually { vm.titles() == listOf("Alpha Strike (2020)") }
        // The Continue row shows a progress fraction above zero for the stopped movie.
        assertTrue(vm.entries.value.single().progress!! > 0f)

        // Resume starts where it stopped.
        movie.prepareMovie(fromStart = false)
        val (again, _) = player()
        eventually { again.manager.value?.state?.value?.isPlaying == true }
        // A 2,000 ms tolerance below the saved position allows for where the resumed stream
        // actually lands.
        eventually { again.manager.value!!.player.currentPosition >= saved - 2_000 }
    }

    @Test fun aMoviePlayedToItsEndIsStoredAsWatched() {
        val movie = detail(VodKind.MOVIE, "11")
        movie.prepareMovie(fromStart = true)
        val (vm, _) = player()
        eventually { vm.manager.value?.state?.value?.isPlaying == true }
        val m = vm.manager.value!!
        // The file lasts 300 s (ffmpeg -t 300), so a 297,000 ms jump leaves 3 s to play out to the
        // end.
        seekBy(m, mutableLongStateOf(0), mutableStateOf(false), mutableIntStateOf(0), 297_000)
        eventually { m.state.value.ended }
        // What the player screen does when playback ends.
        vm.finished()

        val key = movie.item.value!!.key
        // The stored duration of 300,000 ms matches the file, and a position equal to it counts as
        // watched, not in progress.
        eventually { movie.progress.value[key]?.durationMs == 300_000L }
        val watched = movie.progress.value.getValue(key)
        assertEquals(watched.durationMs, watched.positionMs)
        assertTrue(!watched.isInProgress)
    }

    @Test fun nextEpisodeMovesToTheFollowingEpisode() {
        val show = detail(VodKind.SERIES, "31")
        eventually { show.series.value != null }
        // playEpisode is expected to return true and fill the shared queue, starting at episode
        // 301.
        assertTrue(show.playEpisode(show.series.value!!.episodes[0]))
        val (vm, _) = player()
        eventually { vm.current.value?.episodeId == "301" }
        assertEquals("S1 E2 · Storm", vm.nextTitle)
        vm.next()
        eventually { vm.current.value?.episodeId == "302" }
        assertEquals("S1 E2 · Storm", vm.current.value!!.subtitle)
    }

    @Test fun aSeriesResumesInItsEpisodeInProgressOrAfterTheOneWatched() {
        val show = detail(VodKind.SERIES, "31")
        eventually { show.series.value != null }
        val s = show.series.value!!
        assertTrue(show.playEpisode(s.episodes[0]))
        // The first queued item is episode 301, the one playEpisode started with.
        val first = queue.items[0]
        // 60 s of 300 s leaves the episode in progress, so resuming stays on 301.
        runBlocking { vod.saveProgress(first, 60_000, 300_000) }
        eventually { show.progress.value[show.episodeKey(s.episodes[0])]?.positionMs == 60_000L }
        assertEquals("301", show.resumeEpisode(s)!!.id)
        // 290 s of 300 s, 10 s from the end, is expected to count as watched, so resuming moves on
        // to 302.
        runBlocking { vod.saveProgress(first, 290_000, 300_000) }
        eventually { show.progress.value[show.episodeKey(s.episodes[0])]?.positionMs == 290_000L }
        assertEquals("302", show.resumeEpisode(s)!!.id)
        // A short episode played to its end is watched too.
        runBlocking { vod.saveProgress(first, 10_000, 10_000) }
        eventually { show.progress.value[show.episodeKey(s.episodes[0])]?.positionMs == 10_000L }
        assertEquals("302", show.resumeEpisode(s)!!.id)
    }

    @Test fun removingFromContinueWatchingClearsIt() {
        val movie = detail(VodKind.MOVIE, "11").item.value!!
        // Progress is written straight to the repository, 90 s of 300 s, with a Playable made from
        // the movie's key, name and stream URL.
        runBlocking { vod.saveProgress(Playable(movie.key, movie.key, VodKind.MOVIE, movie.name, null, null, movie.streamUrl!!), 90_000, 300_000) }
        val vm = browser()
        vm.select("CONTINUE")
        eventually { vm.titles() == listOf("Alpha Strike (2020)") }
        vm.removeContinue(movie)
        eventually { vm.count("CONTINUE") == 0 && vm.titles().isEmpty() }
        assertEquals(null, runBlocking { vod.progress(movie.key) })
    }

    companion object {
        private lateinit var movie: ByteArray

        /** Five minutes of tiny MP4 video made with ffmpeg, served as every title. */
        @BeforeClass @JvmStatic fun makeMedia() {
            val f = File.createTempFile("movie", ".mp4")
            // testsrc at 64x48 and 5 frames a second for 300 s gives 1,500 frames with a keyframe
            // every 25, one per 5 s; +faststart puts the index at the front of the file so
            // playback can begin before the rest arrives.
            val ok = ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=5",
                "-t", "300", "-c:v", "mpeg4", "-g", "25", "-movflags", "+faststart", f.path).inheritIO().start().waitFor()
            // A non-zero exit fails the whole class here; without ffmpeg on the path, start()
            // throws instead.
            check(ok == 0) { "ffmpeg failed" }
            movie = f.readBytes()
            f.delete()
        }
    }
}
