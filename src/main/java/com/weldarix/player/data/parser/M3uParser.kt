package com.weldarix.player.data.parser

import com.weldarix.player.compat.Log
import java.io.BufferedReader

/**
 * Single-pass streaming M3U parser. Tolerant of malformed lines, BOM, CRLF and
 * stray `#EXT*` directives. Produces entries via [onEntry] (a suspend callback) so it never holds
 * the whole playlist.
 *
 * Supports the common IPTV subset:
 *  - `#EXTM3U url-tvg="..." / x-tvg-url / tvg-url`
 *  - `#EXTINF:-1 tvg-id="" tvg-name="" tvg-logo="" group-title="",Title`
 *  - `#EXTVLCOPT:http-user-agent=` / `http-referrer=`
 *  - `#EXTGRP:`
 *  - pipe tokens after the URL (`url|User-Agent=..&Referer=..`)
 */
class M3uParser {

    /**
     * Directives accumulate in the pending fields and apply only to the next URL line. The reader
     * is read to its end but not closed here.
     */
    suspend fun parse(reader: BufferedReader, onEntry: suspend (M3uEntry) -> Unit): M3uStats {
        var entries = 0
        var skipped = 0
        var epgUrl: String? = null

        var pendingInfo: String? = null
        var pendingGroup: String? = null
        var pendingUa: String? = null
        var pendingRef: String? = null

        var first = true
        while (true) {
            val rawLine = reader.readLine() ?: break
            var line = if (first) {
                first = false
                // Only the first line can carry a BOM, and trim() does not strip U+FEFF, so it is
                // removed before the directive checks.
                rawLine.removePrefix("\uFEFF")
            } else rawLine
            line = line.trim()
            if (line.isEmpty()) continue

            when {
                line.startsWith("#EXTM3U", ignoreCase = true) -> {
                    val attrs = parseAttributes(line, hasTitle = false)
                    // The first #EXTM3U that yields a URL wins. From a comma-separated list only
                    // the first non-blank item is kept.
                    if (epgUrl == null) {
                        epgUrl = (attrs["url-tvg"] ?: attrs["x-tvg-url"] ?: attrs["tvg-url"])
                            ?.split(',')?.firstOrNull()?.trim()?.takeIf { it.isNotEmpty() }
                    }
                }
                line.startsWith("#EXTINF", ignoreCase = true) -> {
                    // A second #EXTINF replaces the first, which counts as skipped. An #EXTINF
                    // still pending at end of input is dropped without being counted.
                    if (pendingInfo != null) {
                        skipped++ // EXTINF with no URL before it
                        Log.w(TAG, "EXTINF without URL skipped: ${pendingInfo.take(120)}")
                    }
                    // Group, user agent and referrer are not cleared here, so options before or
                    // after #EXTINF both reach the next URL.
                    pendingInfo = line
                }
                line.startsWith("#EXTVLCOPT", ignoreCase = true) -> {
                    val opt = line.substringAfter(':', "").trim()
                    val key = opt.substringBefore('=').trim().lowercase()
                    // An empty value clears a user agent or referrer set earlier for the same
                    // entry.
                    val value = opt.substringAfter('=', "").trim().trim('"')
                    when (key) {
                        "http-user-agent" -> pendingUa = value.takeIf { it.isNotEmpty() }
                        "http-referrer", "http-referer" -> pendingRef = value.takeIf { it.isNotEmpty() }
                    }
                }
                line.startsWith("#EXTGRP", ignoreCase = true) -> {
                    pendingGroup = line.substringAfter(':', "").trim().takeIf { it.isNotEmpty() }
                }
                // This must stay after the specific directive checks, or they would never match.
                line.startsWith("#") -> {
                    // Unknown directive: ignore gracefully.
                }
                else -> {
                    // URL line.
                    val entry = try {
                        // A throwing entry is counted as skipped. The pending state below is reset
                        // either way, so options never leak into the next entry.
                        buildEntry(pendingInfo, line, pendingGroup, pendingUa, pendingRef)
                    } catch (t: Throwable) {
                        Log.w(TAG, "Bad entry skipped: ${t.message}")
                        null
                    }
                    if (entry != null) {
                        // onEntry runs outside the try, so its exceptions propagate out of parse.
                        onEntry(entry)
                        entries++
                    } else {
                        skipped++
                    }
                    pendingInfo = null
                    pendingGroup = null
                    pendingUa = null
                    pendingRef = null
                }
            }
        }
        return M3uStats(entries, skipped, epgUrl)
    }

    private fun buildEntry(
        info: String?,
        rawUrl: String,
        extGroup: String?,
        ua: String?,
        ref: String?,
    ): M3uEntry? {
        var url = rawUrl
        var userAgent = ua
        var referrer = ref

        // Pipe options appended to the URL.
        val pipe = rawUrl.indexOf('|')
        if (pipe > 0) {
            url = rawUrl.substring(0, pipe)
            rawUrl.substring(pipe + 1).split('&').forEach { token ->
                val k = token.substringBefore('=').trim().lowercase()
                val v = token.substringAfter('=', "").trim()
                when {
                    k == "user-agent" && v.isNotEmpty() -> userAgent = v
                    (k == "referer" || k == "referrer") && v.isNotEmpty() -> referrer = v
                }
            }
        }
        if (!looksLikeUrl(url)) {
            Log.w(TAG, "Not a stream URL, skipped: ${url.take(120)}")
            return null
        }

        val attrs = if (info != null) parseAttributes(info, hasTitle = true) else emptyMap()
        val title = info?.let { extractTitle(it).trim() }.orEmpty()
        val name = title.ifEmpty { attrs["tvg-name"]?.trim().orEmpty() }.ifEmpty { url.substringAfterLast('/') }

        // group-title takes precedence over #EXTGRP.
        val group = (attrs["group-title"]?.trim()?.takeIf { it.isNotEmpty() })
            ?: extGroup
            ?: UNCATEGORIZED

        return M3uEntry(
            name = name,
            group = group,
            logo = attrs["tvg-logo"]?.trim()?.takeIf { it.isNotEmpty() },
            url = url,
            tvgId = attrs["tvg-id"]?.trim()?.takeIf { it.isNotEmpty() },
            tvgName = attrs["tvg-name"]?.trim()?.takeIf { it.isNotEmpty() },
            userAgent = userAgent ?: attrs["http-user-agent"] ?: attrs["user-agent"],
            referrer = referrer ?: attrs["http-referrer"],
        )
    }

    private fun looksLikeUrl(url: String): Boolean {
        // Any short scheme followed by "://". Be permissive but reject junk.
        val schemeEnd = url.indexOf("://")
        return (schemeEnd in 2..10) || url.startsWith("/") // allow bare paths leniently
    }

    companion object {
        private const val TAG = "M3uParser"
        const val UNCATEGORIZED = "Uncategorized"

        /**
         * Parses `key="value" key2=token key3="a,b"` attribute pairs. Operates on the attribute
         * region only: the `#EXTINF` title (after the first unquoted comma) is stripped first so it
         * is never mistaken for attributes.
         */
        fun parseAttributes(line: String, hasTitle: Boolean = true): Map<String, String> {
            val result = HashMap<String, String>(8)
            val end = if (hasTitle) titleCommaIndex(line).let { if (it < 0) line.length else it } else line.length
            // Attributes start after the first space, so "#EXTINF:-1" is skipped. With no space
            // the result is empty.
            var i = line.indexOf(' ').let { if (it < 0) return result else it }
            while (i < end) {
                // skip whitespace
                while (i < end && line[i] == ' ') i++
                // read key
                val keyStart = i
                while (i < end && line[i] != '=' && line[i] != ' ') i++
                if (i >= end || line[i] != '=') {
                    i++ // not an attribute token; skip
                    continue
                }
                val key = line.substring(keyStart, i).lowercase()
                i++ // '='
                val value: String
                if (i < end && line[i] == '"') {
                    val close = line.indexOf('"', startIndex = i + 1)
                    if (close < 0) {
                        // An unterminated quote takes the rest of the attribute region.
                        value = line.substring(i + 1, end); i = end
                    } else {
                        value = line.substring(i + 1, close); i = close + 1
                    }
                } else {
                    val vStart = i
                    while (i < end && line[i] != ' ') i++
                    value = line.substring(vStart, i)
                }
                // Keys are lowercased and a repeated key keeps its last value.
                if (key.isNotEmpty()) result[key] = value
            }
            return result
        }

        /**
         * Index of the `,` that separates attributes from the title. Quote-aware (skips commas inside
         * `"..."`), scanning from after `#EXTINF:` so a URL containing ':' doesn't confuse it.
         */
        fun titleCommaIndex(line: String): Int {
            var inQuotes = false
            // Example: `#EXTINF:-1 group-title="News, Local",CNN` returns the comma before "CNN".
            var i = line.indexOf(':').coerceAtLeast(0)
            while (i < line.length) {
                val c = line[i]
                when {
                    c == '"' -> inQuotes = !inQuotes
                    c == ',' && !inQuotes -> return i
                }
                i++
            }
            return -1
        }

        /** Returns the title that follows the comma terminating `#EXTINF:` (or its attributes), or "" if none. */
        fun extractTitle(info: String): String {
            val comma = titleCommaIndex(info)
            return if (comma < 0) "" else info.substring(comma + 1)
        }
    }
}
