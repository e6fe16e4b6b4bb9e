/*
 * Room row for one channel of a playlist. Deleting the playlist cascades to its channels.
 * playlistId, groupTitle and epgId are indexed for lookups.
 */
package com.weldarix.player.data.db

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "channels",
    foreignKeys = [ForeignKey(
        entity = PlaylistEntity::class,
        parentColumns = ["id"],
        childColumns = ["playlistId"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("playlistId"), Index("groupTitle"), Index("epgId")]
)
/**
 * An id of 0 lets Room assign the key on insert. sortOrder sets the position within a playlist in
 * ChannelDao queries, and favoriteOrder is written by setFavorite and setFavoriteOrder.
 */
data class ChannelEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val playlistId: Long,
    val name: String,
    val groupTitle: String,
    val logoUrl: String?,
    val streamUrl: String,
    val tvgId: String?,
    val sortOrder: Int,
    val isFavorite: Boolean = false,
    val isHidden: Boolean = false,
    /** Per-channel headers. */
    val userAgent: String? = null,
    val referrer: String? = null,
    /** The EPG channel this stream is listed under. */
    val epgId: String? = null,
    /** Manual ordering among favorites. */
    val favoriteOrder: Int = 0
)
