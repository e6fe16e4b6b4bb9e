package com.weldarix.player.data.repository

import com.weldarix.player.data.db.PlaylistDao
import com.weldarix.player.data.db.PlaylistEntity
import com.weldarix.player.data.db.PlaylistType
import com.weldarix.player.data.remote.XtreamApi
import com.weldarix.player.data.remote.XtreamParsing
import java.net.URI
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Reads the subscription/account status of the user's Xtream accounts using the
 * standard `player_api.php` user_info call (expiry, active/max connections), exposed as a Flow.
 */
class AccountStatusRepository(
    private val playlistDao: PlaylistDao,
    private val xtreamApi: XtreamApi
) {
    private val _status = MutableStateFlow<AccountStatus?>(null)
    val status: StateFlow<AccountStatus?> = _status.asStateFlow()

    suspend fun refresh() = withContext(Dispatchers.IO) {
        val xtream = playlistDao.getAll().filter { it.type == PlaylistType.XTREAM }
        // Accounts whose fetch fails are dropped rather than shown.
        val states = xtream.mapNotNull { fetch(it) }
        // Surface the first inactive account if any, otherwise the first account.
        _status.value = states.firstOrNull { !it.isActive } ?: states.firstOrNull()
    }

    /**
     * Find the Xtream account whose server matches the host of [url] and fetch its status.
     * The exposed status is only replaced when it belongs to the same playlist.
     */
    suspend fun checkForStream(url: String): AccountStatus? = withContext(Dispatchers.IO) {
        val host = hostOf(url) ?: return@withContext null
        val match = playlistDao.getAll().firstOrNull {
            it.type == PlaylistType.XTREAM &&
                hostOf(
                    XtreamParsing.normalizeServer(it.url)
                ).equals(host, ignoreCase = true)
        } ?: return@withContext null
        val status = fetch(match)
        // A check for a different account never changes the surfaced status.
        if (status != null && _status.value?.playlistName == status.playlistName) {
            _status.value = status
        }
        status
    }

    private fun hostOf(url: String): String? = runCatching {
        // Spaces are encoded first so URI does not reject them; a parse failure, or a URL without
        // a host, yields null.
        URI(url.trim().replace(" ", "%20")).host
    }.getOrNull()

    /**
     * Failures and a missing user_info object give null, but CancellationException is rethrown so
     * that runCatching never swallows coroutine cancellation.
     */
    private suspend fun fetch(p: PlaylistEntity): AccountStatus? = runCatching {
        val url = "${XtreamParsing.normalizeServer(p.url)}/player_api.php"
        val info = xtreamApi.userInfo(url, p.username.orEmpty(), p.password.orEmpty())["user_info"]
            as? JsonObject ?: return@runCatching null
        AccountStatus(
            playlistName = p.name,
            status = info["status"]?.jsonPrimitive?.content ?: "Active",
            expiryEpochMs = info["exp_date"]?.jsonPrimitive?.content?.toLongOrNull()?.takeIf { it > 0 }?.let { it * 1000 },
            activeConnections = info.num("active_cons"),
            maxConnections = info.num("max_connections")
        )
    }.onFailure { if (it is CancellationException) throw it }.getOrNull()

    /**
     * Non-numeric or absent values give null.
     */
    private fun JsonObject.num(k: String) =
        get(k)?.jsonPrimitive?.content?.toIntOrNull()
}
