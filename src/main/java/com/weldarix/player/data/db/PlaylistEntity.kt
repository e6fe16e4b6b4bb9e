/*
 * Stores one playlist source per row: where to fetch it, optional credentials, refresh timestamps
 * and channel count, with a computed guide address.
 */
package com.weldarix.player.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "playlists")
data class PlaylistEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val type: PlaylistType,
    val url: String,              // M3U URL / file path / Xtream host (base)
    val epgUrl: String? = null,
    val detectedEpgUrl: String? = null,
    val username: String? = null,
    val password: String? = null,
    val xtreamOutput: String = "ts",
    val lastUpdated: Long = 0,
    val epgUpdated: Long = 0,
    val channelCount: Int = 0,
    @ColumnInfo(defaultValue = "0") val vodUpdated: Long = 0,
    @ColumnInfo(defaultValue = "0") val managed: Boolean = false,
) {
    /**
     * A user-set guide URL wins when non-blank after trimming; otherwise the detected one, also
     * trimmed. Blank or null in both gives null.
     */
    val effectiveEpgUrl: String? get() = epgUrl?.trim()?.takeIf { it.isNotEmpty() } ?: detectedEpgUrl?.trim()?.takeIf { it.isNotEmpty() }
}
