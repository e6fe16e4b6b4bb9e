package com.weldarix.player.data.db

import androidx.room.Entity
import androidx.room.ForeignKey

/**
 * One XMLTV channel record of a playlist's guide, kept for matching channels by id or by
 * normalized display name. Deleting the playlist cascades here.
 */
@Entity(
    tableName = "epg_channels",
    primaryKeys = ["playlistId", "epgId", "normalizedName"],
    foreignKeys = [ForeignKey(
        entity = PlaylistEntity::class,
        parentColumns = ["id"],
        childColumns = ["playlistId"],
        onDelete = ForeignKey.CASCADE
    )],
)
data class EpgChannelEntity(
    val playlistId: Long,
    val epgId: String,
    val normalizedName: String,
)
