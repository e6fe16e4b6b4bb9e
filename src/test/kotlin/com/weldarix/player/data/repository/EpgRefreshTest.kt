/*
 * Runs a full guide refresh against the fixture's local server. A playlist whose header points to
 * a gzipped XMLTV guide is imported and refreshed twice. It is then refreshed against a missing
 * guide and a truncated one. Programme times are relative to the current clock, so the programmes
 * are airing or upcoming when nowNext is asked.
 */
package com.weldarix.player.data.repository

import com.weldarix.player.data.db.PlaylistEntity
import com.weldarix.player.data.db.PlaylistType
import com.weldarix.player.domain.Channel
import java.io.ByteArrayOutputStream
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.zip.GZIPOutputStream
import kotlin.test.assertEquals
import kotlin.test.assertFails
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class EpgRefreshTest {
    @get:Rule val tmp = TemporaryFolder()
    /**
     * Lazy so the fixture is built only after the TemporaryFolder rule has created its root.
     */
    private val f by lazy { RepoFixture(tmp.root) }

    @After fun close() = f.close()

    private val now = System.currentTimeMillis()
    /**
     * The XMLTV timestamp form with a numeric offset, written in UTC.
     */
    private val format = DateTimeFormatter.ofPattern("yyyyMMddHHmmss xx").withZone(ZoneOffset.UTC)
    /**
     * Example: at(-30) is half an hour before the test started.
     */
    private fun at(minutes: Int) = format.format(Instant.ofEpochMilli(now + minutes * 60_000L))
    private fun programme(channel: String, from: Int, to: Int, title: String) =
        """<programme channel="$channel" start="${at(from)}" stop="${at(to)}"><title>$title</title></programme>"""

    private val guide = """<?xml version="1.0"?><tv>
        <channel id="BBC.One"><display-name>BBC One</display-name></channel>
        <channel id="itv.uk"><display-name>ITV</display-name></channel>
        ${programme("BBC.One", -30, 30, "Now")}${programme("BBC.One", 30, 90, "Next")}${programme("itv.uk", -10, 50, "ITV Now")}
        </tv>""".toByteArray()

    @Test
    fun refreshStoresTheGuideInProgramsAndLinksChannelsByIdOrName() = runBlocking {
        val gz = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(guide) } }.toByteArray()
        // Only BBC One carries a tvg-id. ITV HD has none but still ends up linked to itv.uk, and
        // Other links to nothing.
        val list = "#EXTM3U url-tvg=\"${f.url("/guide.xml.gz")}\"\n" +
            "#EXTINF:-1 tvg-id=\"BBC.One\",BBC One HD\n${f.url("/1.ts")}\n" +
            "#EXTINF:-1,ITV HD\n${f.url("/2.ts")}\n#EXTINF:-1,Other\n${f.url("/3.ts")}\n"
        f.serve(mapOf("/list.m3u" to list, "/guide.xml.gz" to gz))
        val id = f.playlists.save(PlaylistEntity(name = "Home", type = PlaylistType.M3U_URL, url = f.url("/list.m3u")))
        f.playlists.import(id)

        // refresh returns the number of programmes stored: two for BBC One and one for ITV.
        assertEquals(3, f.epg.refresh(f.playlists.get(id)!!))
        assertEquals(3, f.db.programDao().count())
        val rows = f.db.channelDao().getForPlaylist(id)
        assertEquals(listOf("bbc.one", "itv.uk", null), rows.map { it.epgId })
        // Only the row's id, name, group, stream URL and epgId are copied; the other arguments are
        // fixed values for the test.
        val bbc = rows[0].let { Channel(it.id, id, 1, it.name, it.groupTitle, null, it.streamUrl, it.epgId, false, 0, null, null) }
        assertEquals(listOf("Now", "Next"), f.epg.nowNext(bbc).map { it.title })
        assertTrue(f.playlists.get(id)!!.epgUpdated > 0)

        // A second refresh replaces the programmes; a feed that cannot be fetched keeps them.
        f.epg.refresh(f.playlists.get(id)!!)
        assertEquals(3, f.db.programDao().count())
        f.serve(mapOf("/list.m3u" to list))
        // With the guide no longer served, refresh throws, and the three stored programmes remain.
        assertFails { f.epg.refresh(f.playlists.get(id)!!) }
        assertEquals(3, f.db.programDao().count())
        // So does a download that breaks off partway, and the guide keeps its channel records.
        f.serve(mapOf("/list.m3u" to list, "/guide.xml.gz" to gz.copyOf(gz.size / 2)))
        assertFails { f.epg.refresh(f.playlists.get(id)!!) }
        // Running the task on the same playlist fails too.
        assertFails { EpgRefreshTask(f.playlists.get(id)!!, f.epg).run() }
        assertEquals(3, f.db.programDao().count())
        assertEquals(listOf("Now", "Next"), f.epg.nowNext(bbc).map { it.title })
        // Both guide channels are still recorded after the failed refreshes.
        assertEquals(2, f.db.epgChannelDao().getForPlaylist(id).size)
    }
}
