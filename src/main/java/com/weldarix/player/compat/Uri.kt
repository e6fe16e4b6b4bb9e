/*
 * Wraps a raw string and parses it once with java.net.URI, leaving the parsed form null if parsing
 * fails, so host, scheme and path then read null. toFile turns file: URIs and scheme-less paths
 * into a File. The companion pairs encode and decode so spaces and plus signs round-trip the same
 * way.
 */
package com.weldarix.player.compat

import java.io.File
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import kotlin.text.Charsets

/**
 * A minimal URI wrapper backed by the JDK's [java.net.URI].
 */
class Uri private constructor(private val raw: String) {

    private val parsed: URI? = try {
        // URI rejects literal spaces, so they become %20 first; path then gives them back decoded.
        URI(raw.replace(" ", "%20"))
    } catch (_: Throwable) {
        null
    }

    val host: String? get() = parsed?.host
    val scheme: String? get() = parsed?.scheme
    val path: String? get() = parsed?.path

    val lastPathSegment: String?
        get() = path?.trimEnd('/')?.substringAfterLast('/')?.ifEmpty { null }

    fun toFile(): File? {
        return when {
            // File(URI) throws for a URI it cannot map to a file, and that case becomes null.
            raw.startsWith("file:") -> parsed?.let {
                try {
                    File(it)
                } catch (_: Throwable) {
                    null
                }
            }
            // A string without "://" is taken as a plain path such as "/sdcard/x.m3u". Any other
            // scheme gives null.
            !raw.contains("://") -> File(raw)
            else -> null
        }
    }

    override fun toString(): String = raw

    companion object {
        fun parse(value: String): Uri = Uri(value)

        /**
         * Unlike plain `URLEncoder.encode`, encodes spaces as `%20` instead of `+`.
         */
        fun encode(value: String?): String =
            URLEncoder.encode(value ?: "", Charsets.UTF_8).replace("+", "%20")

        /**
         * Keeps a literal `+` instead of decoding it to a space.
         */
        fun decode(value: String?): String =
            URLDecoder.decode((value ?: "").replace("+", "%2B"), Charsets.UTF_8)
    }
}
