/*
 * Runs one M3U text through M3uParser and checks both the entries it passes to the callback and
 * the stats it returns. The text has a leading byte-order mark, header attributes, per-entry
 * options and malformed entries.
 */
package com.weldarix.player.data.parser

import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import org.junit.Test

class M3uParserTest {
    private fun parse(text: String): Pair<List<M3uEntry>, M3uStats> = runBlocking {
        val out = ArrayList<M3uEntry>()
        // Entries arrive one at a time through the callback, and the totals come back when parsing
        // ends, so both are gathered.
        val stats = M3uParser().parse(text.reader().buffered()) { out += it }
        out to stats
    }

    @Test
    fun readsAttributesGroupsAndPerEntryHeaders() {
        // The text starts with a BOM, and its url-tvg lists two guides. One URL line carries
        // pipe-appended headers.
        val (entries, stats) = parse(
            """
            |${'\uFEFF'}#EXTM3U url-tvg="http://localhost/a.xml, http://localhost/b.xml"
            |#EXTINF:-1 tvg-id="news.uk" tvg-name="News HD" tvg-logo="http://localhost/n.png" group-title="UK, News",News One
            |#EXTVLCOPT:http-user-agent=Box/1
            |http://localhost/live/1.ts
            |#EXTGRP:Sport
            |#EXTINF:-1 tvg-name="Sport Two",
            |http://localhost/live/2.ts|Referer=http://localhost/&User-Agent=Pipe/2
            |#EXTINF:-1,No URL here
            |#EXTINF:-1,Loose
            |not a url
            |#EXTINF:-1,Plain
            |http://localhost/live/3.ts
            """.trimMargin(),
        )
        // Sport Two has nothing after its comma, so its name comes from tvg-name.
        assertEquals(listOf("News One", "Sport Two", "Plain"), entries.map { it.name })
        // group-title wins, #EXTGRP stands in without it, and neither gives the default group.
        assertEquals(listOf("UK, News", "Sport", M3uParser.UNCATEGORIZED), entries.map { it.group })
        val news = entries[0]
        // Box/1 comes from the #EXTVLCOPT line placed between the EXTINF and its URL.
        assertEquals(listOf("news.uk", "News HD", "http://localhost/n.png", "Box/1"), listOf(news.tvgId, news.tvgName, news.logo, news.userAgent))
        assertEquals("http://localhost/live/2.ts", entries[1].url)
        // Everything after the pipe is cut off the URL and read as headers: User-Agent becomes
        // userAgent, and Referer becomes referrer.
        assertEquals("Pipe/2" to "http://localhost/", entries[1].userAgent to entries[1].referrer)
        // Options of one entry do not reach the next.
        assertEquals(null, entries[2].userAgent)
        // The EXTINF without a URL and the line that is no URL are skipped.
        assertEquals(M3uStats(3, 2, "http://localhost/a.xml"), stats)
    }
}
