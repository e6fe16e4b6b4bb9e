/*
 * Defines one stored guide programme: its playlist, channel key, time span and text.
 */
package com.weldarix.player.data.db

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Deleting a playlist removes its programmes; the indexes serve per-channel time queries and
 * purges by end time.
 */
@Entity(
    tableName = "programs",
    indices = [Index("playlistId", "channelKey", "start"), Index("end")],
    foreignKeys = [ForeignKey(onDelete = ForeignKey.CASCADE, entity = PlaylistEntity::class, parentColumns = ["id"], childColumns = ["playlistId"])],
)
data class ProgramEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val playlistId: Long,
    val channelKey: String,
    val start: Long,
    val end: Long,
    val title: String,
    val description: String?,
)
