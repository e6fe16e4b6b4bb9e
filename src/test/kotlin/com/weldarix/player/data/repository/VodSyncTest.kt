/*
 * Runs a full Xtream VOD sync against the fixture's mock server and checks what lands in the
 * library: only the EN categories are kept, stream URLs are built from the playlist's credentials,
 * and movie details and series episodes are fetched when asked for. A saved position then shows up
 * in continue watching. The fixture is built lazily for each test in the temp folder and closed
 * after it.
 */
package com.weldarix.player.data.repository

import com.weldarix.player.data.db.PlaylistEntity
import com.weldarix.player.data.db.PlaylistType
import com.weldarix.player.domain.Playable
import com.weldarix.player.domain.VodKind
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class VodSyncTest {
    @get:Rule val tmp = TemporaryFolder()
    /**
     * lazy delays construction until the test runs, because tmp.root exists only after the rule
     * has created the folder.
     */
    private val f by lazy { RepoFixture(tmp.root) }

    @After fun close() = f.close()

    @Test
    fun xtreamSyncFillsTheLibraryInTheChosenLanguageAndDetailsComeFromTheApi() = runBlocking {
        // The third stream has no stream_id and the second sits in an FR category; the series info
        // lists season 2 before season 1, with numbers given sometimes as JSON strings and
        // sometimes as numbers.
        f.serve(
            mapOf(
                "api:get_vod_categories" to """[{"category_id":"1","category_name":"EN - Action"},{"category_id":"2","category_name":"FR - Films"}]""",
                "api:get_vod_streams" to """[
                    {"stream_id":21,"name":"Heat (1995)","category_id":"1","container_extension":"mkv","rating":"8"},
                    {"stream_id":22,"name":"Amélie","category_id":"2"},
                    {"name":"No id","category_id":"1"}]""",
                "api:get_series_categories" to """[{"category_id":"5","category_name":"EN - Drama"}]""",
                "api:get_series" to """[{"series_id":31,"name":"Dark","category_id":"5","releaseDate":"2017-12-01"}]""",
                "api:get_vod_info" to """{"info":{"plot":"Heist","duration":"02:50:00","youtube_trailer":"abc","backdrop_path":["http://localhost/b.jpg"]}}""",
                "api:get_series_info" to """{"info":{"episode_run_time":"50"},"episodes":{
                    "2":[{"id":"302","episode_num":1,"season":2,"title":"Dark S02E01 - Beginnings"}],
                    "1":[{"id":"301","episode_num":"1","season":"1","title":"Dark S01E01 - Secrets","container_extension":"mp4","info":{"duration":"00:51:00"}}]}}""",
            ),
        )
        // The trailing slash is trimmed so built URLs read $server/movie/u/p/21.mkv with one
        // slash.
        val server = f.url("/").trimEnd('/')
        val id = f.db.playlistDao().insert(PlaylistEntity(name = "X", type = PlaylistType.XTREAM, url = server, username = "u", password = "p"))
        // The sync runs in the background and returns at once, so the test waits for version to
        // rise above zero, for up to ten seconds.
        f.vod.syncInBackground(true, id)
        withTimeout(10_000) { f.vod.version.first { it > 0 } }

        // The French category and the entry without an id are left out.
        val heat = f.vod.inCategory(VodKind.MOVIE, "EN - Action").single()
        // Only Heat survives: Amélie is in the FR category and the entry without an id is dropped,
        // so the movie count is 1.
        assertEquals(1, f.vod.count(VodKind.MOVIE))
        // The year 1995 comes from the name Heat (1995); the URL is the base, movie, username,
        // password, then stream_id with its container_extension.
        assertEquals(Triple("1995", "8", "$server/movie/u/p/21.mkv"), Triple(heat.year, heat.rating, heat.streamUrl))
        // The sync also stamps the playlist's vodUpdated time.
        assertTrue(f.playlists.get(id)!!.vodUpdated > 0)
        // Details come from get_vod_info at call time: duration 02:50:00 shows as 2h 50m and the
        // backdrop_path entry becomes the backdrop.
        val detail = f.vod.movieDetail(heat)
        assertEquals(listOf("Heist", "2h 50m", "abc", "http://localhost/b.jpg"), listOf(detail.plot, detail.durationText, detail.trailerYoutubeId, detail.backdrop))

        val dark = f.vod.inCategory(VodKind.SERIES, "EN - Drama").single()
        val info = f.vod.seriesInfo(dark)
        // Seasons come out sorted 1, 2 although the JSON lists 2 first; the series year is taken
        // from releaseDate.
        assertEquals(listOf(1, 2) to "2017", info.seasons to dark.year)
        // episode_run_time 50 is read as minutes and shown as 50m.
        assertEquals("50m", info.detail.durationText)
        val first = info.episodes.first()
        // The first episode is S01E01: its title loses the Dark S01E01 - prefix, 00:51:00 becomes
        // 51m, and the URL uses the series path with id 301 and mp4.
        assertEquals(listOf("Secrets", "51m", "$server/series/u/p/301.mp4"), listOf(first.title, first.durationText, first.streamUrl))
        // series_id 31 shows that the info request named this show.
        assertEquals("31", f.server.requestsOf("get_series_info").queryParameter("series_id"))

        // A saved position puts the movie in Continue watching.
        f.vod.saveProgress(Playable(heat.key, heat.key, VodKind.MOVIE, heat.name, null, null, heat.streamUrl!!), 600_000, 6_000_000)
        // A position of 600000 ms in 6000000 ms (10 of 100 minutes) makes Heat the only
        // continue-watching movie.
        assertEquals(listOf(heat to 600_000L), f.vod.observeContinue(VodKind.MOVIE).first().map { it.item to it.positionMs })
    }

    /**
     * Takes recorded requests one by one, each with a one-second wait, until one carries the
     * action; takeRequest returns null on timeout, which ends the sequence and makes first throw
     * NoSuchElementException.
     */
    private fun okhttp3.mockwebserver.MockWebServer.requestsOf(action: String): okhttp3.HttpUrl =
        generateSequence { takeRequest(1, java.util.concurrent.TimeUnit.SECONDS) }
            .map { it.requestUrl!! }.first { it.queryParameter("action") == action }
}
