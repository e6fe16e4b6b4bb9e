package com.weldarix.player.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Resume point for a movie/series. Not a foreign key to the vod table, so a row
 * outlives the catalogue item it refers to.
 *
 * @param subtitle optional display text for the entry.
 */
@Entity(tableName = "watch_progress", indices = [Index(value = ["kind", "updatedAt"])])
data class WatchProgressEntity(
    @PrimaryKey val key: String,
    val vodKey: String,
    val kind: Int,
    val episodeId: String?,
    val subtitle: String?,
    val positionMs: Long,
    val durationMs: Long,
    val updatedAt: Long,
)
