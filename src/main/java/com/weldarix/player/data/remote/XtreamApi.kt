package com.weldarix.player.data.remote

import java.io.IOException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody

/**
 * Client of the Xtream Codes `player_api.php` API. [api] is the full `.../player_api.php` URL;
 * credentials and the action travel as query parameters. Calls block, so callers run them on IO.
 */
class XtreamApi(private val okHttp: OkHttpClient, private val json: Json) {

    /** The login answer (`user_info`, `server_info`); an answer that is not an object reads as empty. */
    fun userInfo(api: String, user: String, pass: String): JsonObject =
        get(api, user, pass, null, emptyMap()) as? JsonObject ?: JsonObject(emptyMap())

    fun liveCategories(api: String, user: String, pass: String): JsonElement =
        action(api, user, pass, "get_live_categories")

    /** The live stream list as an open body, for streaming decode; the caller closes it. */
    fun liveStreams(api: String, user: String, pass: String): ResponseBody =
        streamAction(api, user, pass, "get_live_streams")

    fun action(
        api: String, user: String, pass: String, action: String, params: Map<String, String> = emptyMap(),
    ): JsonElement = get(api, user, pass, action, params)

    /** Opens [action]'s answer without reading it; the caller closes the body. */
    fun streamAction(api: String, user: String, pass: String, action: String): ResponseBody {
        val resp = okHttp.newCall(request(api, user, pass, action, emptyMap())).execute()
        if (!resp.isSuccessful) {
            resp.close()
            throw IOException("Server error: HTTP ${resp.code}")
        }
        return resp.body ?: throw IOException("Empty response")
    }

    private fun get(api: String, user: String, pass: String, action: String?, params: Map<String, String>): JsonElement =
        okHttp.newCall(request(api, user, pass, action, params)).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("Server error: HTTP ${resp.code}")
            json.parseToJsonElement(resp.body?.string().orEmpty())
        }

    private fun request(api: String, user: String, pass: String, action: String?, params: Map<String, String>): Request {
        val url = api.toHttpUrl().newBuilder()
            .addQueryParameter("username", user)
            .addQueryParameter("password", pass)
        if (action != null) url.addQueryParameter("action", action)
        params.forEach { (k, v) -> url.addQueryParameter(k, v) }
        return Request.Builder().url(url.build()).build()
    }
}
