package com.weldarix.player.data.remote

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** Reads the loosely typed Xtream JSON: ids and numbers may come as strings or numbers. */
object XtreamParsing {

    /** The server base URL: trimmed, `http://` when no scheme is given, no trailing slash. */
    fun normalizeServer(url: String): String {
        val s = url.trim().trimEnd('/')
        return if ("://" in s) s else "http://$s"
    }

    /** The text of [key] in [obj]; null when absent, JSON null, not a primitive, or blank. */
    fun str(obj: JsonObject, key: String): String? {
        val v = obj[key] as? JsonPrimitive ?: return null
        if (v is JsonNull) return null
        return v.content.takeIf { it.isNotBlank() }
    }

    /** One `get_live_categories` entry; null without an id or a name. */
    fun category(obj: JsonObject): XtreamCategory? {
        val id = str(obj, "category_id") ?: return null
        val name = str(obj, "category_name") ?: return null
        return XtreamCategory(id, name)
    }

    /** One `get_live_streams` entry; null without a stream id or a name. */
    fun stream(obj: JsonObject): XtreamStream? {
        val id = str(obj, "stream_id") ?: return null
        val name = str(obj, "name") ?: return null
        return XtreamStream(
            streamId = id,
            name = name,
            categoryId = str(obj, "category_id"),
            icon = str(obj, "stream_icon"),
            epgChannelId = str(obj, "epg_channel_id"),
        )
    }
}
