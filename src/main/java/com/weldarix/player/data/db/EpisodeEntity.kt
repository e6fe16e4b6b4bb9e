package com.weldarix.player.data.db

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One episode of a series in a playlist's VOD catalogue. [seriesKey] is the series' vod key by
 * value; deleting the playlist cascades here.
 */
@Entity(
    tableName = "vod_episodes",
    foreignKeys = [ForeignKey(
        entity = PlaylistEntity::class,
        parentColumns = ["id"],
        childColumns = ["playlistId"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("seriesKey"), Index("playlistId")],
)
data class EpisodeEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val playlistId: Long,
    val seriesKey: String,
    val season: Int,
    val episode: Int,
    val title: String,
    val url: String,
    val image: String?,
    val sortOrder: Int,
)
