/*
 * Imports playlists from the fixture's local server and checks what is stored. An M3U URL list is
 * split into live channels, VOD movies and series; an Xtream account is built from its API
 * answers; and a refused Xtream login leaves the stored channels alone. m3u builds the list text
 * on each call, so the same helper gives a shorter list for the re-import check.
 */
package com.weldarix.player.data.repository

import com.weldarix.player.data.db.PlaylistEntity
import com.weldarix.player.data.db.PlaylistType
import com.weldarix.player.domain.VodKind
import java.io.IOException
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class PlaylistImportTest {
    @get:Rule val tmp = TemporaryFolder()
    private val f by lazy { RepoFixture(tmp.root) }

    @After fun close() = f.close()

    private fun m3u(vararg channels: String) = buildString {
        appendLine("#EXTM3U url-tvg=\"${f.url("/guide.xml")}\"")
        // Each name gives a News channel whose tvg-id is its lowercased name plus .tv; for
        // example, One gives one.tv.
        channels.forEach { appendLine("#EXTINF:-1 tvg-id=\"${it.lowercase()}.tv\" group-title=\"News\",$it\n${f.url("/live/$it.ts")}") }
        // These three fixed entries are expected in VOD rather than among the channels. Episode 2
        // is listed before episode 1.
        appendLine("#EXTINF:-1 group-title=\"EN - Films\",Heat (1995)\n${f.url("/movie/u/p/5.mp4")}")
        appendLine("#EXTINF:-1 group-title=\"EN - Shows\",Dark S01E02\n${f.url("/series/u/p/8.mkv")}")
        appendLine("#EXTINF:-1 group-title=\"EN - Shows\",Dark S01E01\n${f.url("/series/u/p/7.mkv")}")
    }

    @Test
    fun m3uUrlImportStoresChannelsAndSendsMoviesAndEpisodesToVod() = runBlocking {
        f.serve(mapOf("/list.m3u" to m3u("One", "Two", "Three")))
        val id = f.playlists.save(PlaylistEntity(name = "Home", type = PlaylistType.M3U_URL, url = f.url("/list.m3u")))
        // import counts only the three live channels.
        assertEquals(3, f.playlists.import(id).channels)

        val rows = f.db.channelDao().getForPlaylist(id)
        assertEquals(listOf("One", "Two", "Three"), rows.map { it.name })
        assertEquals(listOf("one.tv", "News"), listOf(rows[0].tvgId, rows[0].groupTitle))
        // The first request the server received carried the app's default user agent.
        assertEquals(AppSettings.DEFAULT_USER_AGENT, f.server.takeRequest().getHeader("User-Agent"))
        val playlist = f.playlists.get(id)!!
        // The header's url-tvg is stored as detectedEpgUrl, next to the channel count.
        assertEquals(f.url("/guide.xml") to 3, playlist.detectedEpgUrl to playlist.channelCount)

        val movie = f.vod.inCategory(VodKind.MOVIE, "EN - Films").single()
        // The year in parentheses in the title becomes the movie's year.
        assertEquals("1995" to f.url("/movie/u/p/5.mp4"), movie.year to movie.streamUrl)
        val show = f.vod.inCategory(VodKind.SERIES, "EN - Shows").single()
        val episodes = f.vod.seriesInfo(show).episodes
        // Both entries join under one show named Dark, with episodes ordered (1,1) then (1,2)
        // despite the list order.
        assertEquals("Dark" to listOf(1 to 1, 1 to 2), show.name to episodes.map { it.season to it.number })
        assertEquals(f.url("/series/u/p/7.mkv"), episodes[0].streamUrl)

        // A second import keeps the rows still listed, with their favourites, and drops the rest.
        f.db.channelDao().setFavorite(rows[0].id, true, 1)
        f.serve(mapOf("/list.m3u" to m3u("One", "Three")))
        f.playlists.import(id)
        val again = f.db.channelDao().getForPlaylist(id)
        // One and Three keep their earlier row ids and Two is gone, so rows still listed are kept
        // rather than recreated.
        assertEquals(listOf(rows[0].id, rows[2].id), again.map { it.id })
        assertTrue(again[0].isFavorite)
    }

    /**
     * The login answer reports one of two connections in use. Category 2 has no name, and the
     * third stream has no stream_id.
     */
    private val xtream = mapOf(
        "api:" to """{"user_info":{"auth":1,"status":"Active","active_cons":"1","max_connections":"2"}}""",
        "api:get_live_categories" to """[{"category_id":"1","category_name":"News"},{"category_id":"2"}]""",
        "api:get_live_streams" to """[
            {"stream_id":11,"name":"One","category_id":"1","stream_icon":"http://localhost/1.png","epg_channel_id":"one.tv"},
            {"stream_id":"12","name":"Two","category_id":"2"},
            {"name":"No id"}]""",
    )

    @Test
    fun xtreamImportBuildsChannelsFromTheApi() = runBlocking {
        f.serve(xtream)
        val server = f.url("/").trimEnd('/')
        val id = f.playlists.save(
            PlaylistEntity(name = "X", type = PlaylistType.XTREAM, url = "$server/", username = "u", password = "p", xtreamOutput = "m3u8"),
        )
        val result = f.playlists.import(id)
        // Two streams are stored, and the one without a stream_id is counted as skipped.
        assertEquals(2 to 1, result.channels to result.skipped)
        val rows = f.db.channelDao().getForPlaylist(id)
        // Two belongs to the nameless category and lands in Uncategorized.
        assertEquals(listOf("News", "Uncategorized"), rows.map { it.groupTitle })
        // The saved URL's trailing slash is dropped; the stream URL is built from server, live,
        // username, password and the stream id, with xtreamOutput as the extension.
        assertEquals("$server/live/u/p/11.m3u8", rows[0].streamUrl)
        assertEquals("one.tv" to "http://localhost/1.png", rows[0].tvgId to rows[0].logoUrl)
        // The guide URL is built from the server and credentials.
        assertEquals("$server/xmltv.php?username=u&password=p", f.playlists.get(id)!!.detectedEpgUrl)
        val login = f.server.takeRequest().requestUrl!!
        // The first request is the login: it carries the credentials and no action.
        assertEquals(listOf("u", "p", null), listOf("username", "password", "action").map { login.queryParameter(it) })

        // Given a stream URL from this account, checkForStream reports the playlist name, the
        // status and 1 of 2 connections.
        assertEquals(AccountStatus("X", "Active", null, 1, 2), AccountStatusRepository(f.db.playlistDao(), f.api).checkForStream("$server/live/u/p/11.m3u8"))
    }

    @Test
    fun xtreamRefusedLoginKeepsTheChannels() = runBlocking {
        f.serve(xtream)
        val id = f.playlists.save(PlaylistEntity(name = "X", type = PlaylistType.XTREAM, url = f.url("/"), username = "u", password = "p"))
        f.playlists.import(id)
        // Only the login answer changes, now to auth 0.
        f.serve(xtream + ("api:" to """{"user_info":{"auth":0}}"""))
        val e = assertFailsWith<IOException> { f.playlists.import(id) }
        assertTrue(e.message!!.startsWith("Login failed"))
        // The two channels from the first import remain after the failed login.
        assertEquals(2, f.db.channelDao().getForPlaylist(id).size)
    }
}
