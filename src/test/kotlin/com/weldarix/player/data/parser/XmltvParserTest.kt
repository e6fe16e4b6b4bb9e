/*
 * Reads one small XMLTV document through XmltvParser as plain bytes and again gzip-compressed, and
 * checks that both give the same programmes and channels. read collects programmes for playlist id
 * 7 with forEachProgram, then reads channels from a fresh stream over the same bytes.
 */
package com.weldarix.player.data.parser

import com.weldarix.player.data.db.ProgramEntity
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import org.junit.Test

class XmltvParserTest {
    private val xml = """
        <?xml version="1.0" encoding="UTF-8"?>
        <tv>
          <channel id="BBC.One"><display-name>BBC One HD</display-name><display-name>BBC 1</display-name></channel>
          <channel id="bare"/>
          <channel><display-name>No id</display-name></channel>
          <programme channel="BBC.One" start="20240101120000 +0100" stop="20240101130000 +0100">
            <title>Noon &amp; News</title><desc>Headlines</desc>
          </programme>
          <programme channel="BBC.One" start="20240101130000 +0000" stop="20240101130000 +0000"><title>Empty</title></programme>
          <programme channel="bare" start="202401011400" stop="202401011500"><title></title></programme>
        </tv>
    """.trimIndent().toByteArray()

    private fun read(bytes: ByteArray): Pair<List<ProgramEntity>, List<XmltvChannel>> = runBlocking {
        val programmes = ArrayList<ProgramEntity>()
        XmltvParser().forEachProgram(bytes.inputStream(), 7) { programmes += it }
        programmes to XmltvParser().readChannels(bytes.inputStream())
    }

    @Test
    fun plainAndGzippedFeedsGiveTheSameRows() {
        // read passes the compressed bytes with no hint, so equal results show the parser detects
        // gzip from the stream itself.
        val gz = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(xml) } }.toByteArray()
        val plain = read(xml)
        assertEquals(plain, read(gz))

        val (programmes, channels) = plain
        // 12:00 at +0100 is 11:00 UTC, so the offset is applied. The bare programme has no offset,
        // and its 14:00 and 15:00 come out as UTC, three and four hours after this value.
        val noonUtc = 1_704_106_800_000L // 2024-01-01 11:00 UTC
        assertEquals(
            listOf(
                ProgramEntity(playlistId = 7, channelKey = "bbc.one", start = noonUtc, end = noonUtc + 3_600_000, title = "Noon & News", description = "Headlines"),
                // The zero-length programme is dropped; a blank title is given a stand-in.
                ProgramEntity(playlistId = 7, channelKey = "bare", start = noonUtc + 3 * 3_600_000, end = noonUtc + 4 * 3_600_000, title = "No title", description = null),
            ),
            programmes,
        )
        assertEquals(
            listOf(XmltvChannel("bbc.one", "BBC One HD"), XmltvChannel("bbc.one", "BBC 1"), XmltvChannel("bare", "")),
            channels,
        )
    }
}
