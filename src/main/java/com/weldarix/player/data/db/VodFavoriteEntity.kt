package com.weldarix.player.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A favorited movie/series. The persisted reference is the [vodKey] *value*, not a foreign key.
 */
@Entity(tableName = "vod_favorites")
data class VodFavoriteEntity(
    @PrimaryKey val vodKey: String,
    val addedAt: Long,
)
