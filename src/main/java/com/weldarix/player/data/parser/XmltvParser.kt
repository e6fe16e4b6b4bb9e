package com.weldarix.player.data.parser

import com.weldarix.player.compat.Log
import com.weldarix.player.data.db.ProgramEntity
import java.io.BufferedInputStream
import java.io.InputStream
import java.util.Locale
import java.util.zip.GZIPInputStream
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Streams an XMLTV document (optionally gzipped) event by event, handing each
 * channel and programme to the caller as soon as it is read.
 */
class XmltvParser(
    private val pullParserFactory: () -> XmlPullParser = { defaultParser() },
) {

    /**
     * Parse [input] (gzipped or plain). Channel display names and programme
     * rows are pushed to the given suspending sinks as they are read.
     *
     * @return the number of programme rows delivered.
     */
    suspend fun parse(
        input: InputStream,
        onChannel: suspend (id: String, names: List<String>) -> Unit,
        onProgramme: suspend (XmltvProgramme) -> Unit,
    ): Int {
        // Sniffing needs the first two bytes, so the stream is wrapped before the parser sees it.
        // Plain XML passes through unchanged.
        val stream = maybeGunzip(input)
        // A null encoding lets the parser take the charset from the XML declaration.
        val parser = pullParserFactory().apply { setInput(stream, null) }

        var produced = 0
        var event = parser.eventType
        // The readers return on the element's END_TAG, so the next() below moves past it rather
        // than skipping a sibling.
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                when (parser.name) {
                    "channel" -> {
                        val pair = readChannel(parser)
                        if (pair != null) onChannel(pair.first, pair.second)
                    }
                    "programme" -> {
                        val programme = readProgramme(parser)
                        if (programme != null) {
                            onProgramme(programme)
                            produced++
                        }
                    }
                }
            }
            // Only parse errors from this call end the loop. Rows already handed to the sinks stay
            // delivered.
            event = try {
                parser.next()
            } catch (t: XmlPullParserException) {
                // Stop on a malformed document but keep what was already parsed. A read error,
                // such as a download that breaks off, is thrown on to the caller.
                Log.w(TAG, "XMLTV parse stopped early: ${t.message}")
                XmlPullParser.END_DOCUMENT
            }
        }
        return produced
    }

    /**
     * Streams the programmes of [input] as rows of [playlistId], handed to [onBatch] [BATCH] at a
     * time. The row's channel key is the lowercased XMLTV channel id.
     */
    suspend fun forEachProgram(input: InputStream, playlistId: Long, onBatch: suspend (List<ProgramEntity>) -> Unit) {
        val batch = ArrayList<ProgramEntity>(BATCH)
        parse(input, onChannel = { _, _ -> }, onProgramme = { p ->
            batch += ProgramEntity(
                playlistId = playlistId, channelKey = p.channel.lowercase(), start = p.start, end = p.stop,
                title = p.title, description = p.description,
            )
            if (batch.size >= BATCH) {
                onBatch(batch.toList())
                batch.clear()
            }
        })
        if (batch.isNotEmpty()) onBatch(batch)
    }

    /**
     * The channels of [input], one entry per display name (one with an empty name when a channel
     * has none), with the lowercased XMLTV channel id.
     */
    suspend fun readChannels(input: InputStream): List<XmltvChannel> {
        val channels = ArrayList<XmltvChannel>()
        parse(input, onChannel = { id, names ->
            names.ifEmpty { listOf("") }.mapTo(channels) { XmltvChannel(id.lowercase(), it) }
        }, onProgramme = {})
        return channels
    }

    /**
     * Consume a <channel> subtree, returning its id and all display names.
     * On entry the parser is positioned at the START_TAG.
     */
    private fun readChannel(parser: XmlPullParser): Pair<String, List<String>>? {
        val id = parser.getAttributeValue(null, "id")?.trim()
        val names = ArrayList<String>(2)
        val depth = parser.depth
        while (true) {
            val e = parser.next()
            if (e == XmlPullParser.END_DOCUMENT) break
            // Depth equal to the opening tag's depth marks this element's own closing tag, not a
            // nested one. END_DOCUMENT ends the loop on truncated input.
            if (e == XmlPullParser.END_TAG && parser.depth == depth) break
            if (e == XmlPullParser.START_TAG && parser.name == "display-name") {
                val name = readText(parser).trim()
                if (name.isNotEmpty()) names += name
            }
        }
        // Channels without an id are dropped. An id with no display names is still reported, with
        // an empty list.
        return if (id.isNullOrEmpty()) null else id to names
    }

    /**
     * Consume a <programme> subtree. On entry positioned at START_TAG.
     * Returns null for rows without a channel or a valid start/stop range.
     */
    private fun readProgramme(parser: XmlPullParser): XmltvProgramme? {
        val channelId = parser.getAttributeValue(null, "channel")?.trim()
        val start = parseTime(parser.getAttributeValue(null, "start"))
        val stop = parseTime(parser.getAttributeValue(null, "stop"))
        var title: String? = null
        var desc: String? = null
        val depth = parser.depth
        while (true) {
            val e = parser.next()
            if (e == XmlPullParser.END_DOCUMENT) break
            if (e == XmlPullParser.END_TAG && parser.depth == depth) break
            if (e == XmlPullParser.START_TAG) {
                when (parser.name) {
                    "title" -> if (title == null) title = readText(parser).trim()
                    "desc" -> if (desc == null) desc = readText(parser).trim()
                }
            }
        }
        // Zero-length or inverted ranges are rejected, so stop is always strictly after start.
        if (channelId.isNullOrEmpty() || start == null || stop == null || stop <= start) {
            Log.v(TAG, "Bad programme skipped (channel=$channelId)")
            return null
        }
        return XmltvProgramme(
            channel = channelId,
            start = start,
            stop = stop,
            title = title?.ifEmpty { null } ?: "No title",
            description = desc?.ifEmpty { null },
        )
    }

    private fun readText(parser: XmlPullParser): String {
        val sb = StringBuilder()
        val depth = parser.depth
        while (true) {
            val e = parser.next()
            when {
                e == XmlPullParser.TEXT ||
                    e == XmlPullParser.CDSECT ||
                    e == XmlPullParser.ENTITY_REF -> parser.text?.let { sb.append(it) }
                e == XmlPullParser.END_TAG && parser.depth == depth -> return sb.toString()
                e == XmlPullParser.END_DOCUMENT -> return sb.toString()
            }
        }
    }

    companion object {
        private const val TAG = "XmltvParser"
        private const val BATCH = 2000

        fun defaultParser(): XmlPullParser =
            XmlPullParserFactory.newInstance().apply {
                // Tag names are compared as raw strings, so prefixed names such as "x:channel"
                // never match.
                isNamespaceAware = false
            }.newPullParser()

        /**
         * Sniff the GZIP magic bytes and wrap accordingly.
         */
        fun maybeGunzip(input: InputStream): InputStream {
            val buffered = if (input is BufferedInputStream) input
            else BufferedInputStream(input, 64 * 1024)
            // The mark covers the two sniffed bytes, and reset replays them to whichever reader
            // follows. Input shorter than two bytes reads -1 and is treated as plain.
            buffered.mark(2)
            val b1 = buffered.read()
            val b2 = buffered.read()
            buffered.reset()
            return if (b1 == 0x1F && b2 == 0x8B) {
                BufferedInputStream(GZIPInputStream(buffered, 64 * 1024), 64 * 1024)
            } else {
                buffered
            }
        }

        /**
         * XMLTV time: `yyyyMMddHHmmss +HHMM` (seconds and offset optional),
         * converted to epoch milliseconds.
         */
        fun parseTime(value: String?): Long? {
            if (value == null) return null
            val s = value.trim()
            // At least yyyyMMddHHmm is required. Malformed digits throw NumberFormatException and
            // yield null.
            if (s.length < 12) return null
            return try {
                val year = s.substring(0, 4).toInt()
                val month = s.substring(4, 6).toInt()
                val day = s.substring(6, 8).toInt()
                val hour = s.substring(8, 10).toInt()
                val minute = s.substring(10, 12).toInt()
                val second = if (s.length >= 14 && s[12].isDigit()) s.substring(12, 14).toInt() else 0

                var offsetMinutes = 0
                // The search starts after the date digits, and an offset shorter than four digits
                // is ignored, leaving UTC. For "+0130", offsetMinutes is 90.
                val tz = s.indexOfAny(charArrayOf('+', '-'), startIndex = 12)
                if (tz > 0 && s.length >= tz + 5) {
                    val sign = if (s[tz] == '-') -1 else 1
                    val offHours = s.substring(tz + 1, tz + 3).toInt()
                    val offMins = s.substring(tz + 3, tz + 5).toInt()
                    offsetMinutes = sign * (offHours * 60 + offMins)
                }

                val epochDays = daysFromCivil(year, month, day)
                // The offset is subtracted to convert local time to UTC, so 12:00 at +0130 becomes
                // 10:30.
                val epochSeconds = epochDays * 86_400L +
                    hour * 3_600L + minute * 60L + second - offsetMinutes * 60L
                epochSeconds * 1000L
            } catch (_: NumberFormatException) {
                null
            }
        }

        /** Days since 1970-01-01 for a proleptic Gregorian date. */
        private fun daysFromCivil(y0: Int, m: Int, d: Int): Long {
            // Counting years from March puts a leap day at the end of the year, so month lengths
            // before it stay fixed.
            val y = if (m <= 2) y0 - 1 else y0
            // Subtracting 399 makes division floor for negative years. Each 400-year era holds
            // 146,097 days.
            val era = (if (y >= 0) y else y - 399) / 400
            val yoe = y - era * 400
            val mp = (m + 9) % 12
            val doy = (153 * mp + 2) / 5 + d - 1
            val doe = yoe * 365 + yoe / 4 - yoe / 100 + doy
            return era * 146_097L + doe - 719_468L
        }

        private val qualityTokens =
            Regex("\\b(fhd|uhd|hd|sd|4k|8k|hevc|h265|h264|1080p?|720p?|backup|raw)\\b")
        private val prefix = Regex("^[a-z]{2,4}\\s*[:|]\\s*")
        private val brackets = Regex("[\\[(].*?[])]")
        private val nonAlnum = Regex("[^\\p{L}\\p{Nd}]+")

        /**
         * Aggressive channel name normalizer for fuzzy matching: strips a short
         * prefix, bracketed parts, quality tokens and non-alphanumerics.
         * "US: ESPN HD" -> "espn", "ESPN (WEST)" -> "espn".
         */
        fun normalizeName(name: String): String {
            var s = name.lowercase(Locale.ROOT).trim()
            s = prefix.replace(s, "")
            // Brackets become spaces, not nothing, so the word boundaries in qualityTokens still
            // separate tokens.
            s = brackets.replace(s, " ")
            // Must run before nonAlnum. Once separators are removed, "espnhd" no longer has a
            // boundary before "hd". A name made only of tokens, such as "HD", normalizes to "".
            s = qualityTokens.replace(s, " ")
            s = nonAlnum.replace(s, "")
            return s
        }
    }
}
