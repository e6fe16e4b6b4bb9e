package com.weldarix.player.data.db

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A movie or series in a playlist's VOD catalogue.
 * Scoped per playlist with CASCADE, so removing a playlist drops its VOD with it.
 *
 * @param key primary key of the row.
 * @param remoteId provider's id for the item.
 * @param categoryOrder rank of [category], used for grouping order.
 * @param sortOrder position within the category.
 * @param syncStamp stamp of the sync that last wrote this row.
 */
@Entity(
    tableName = "vod",
    foreignKeys = [
        ForeignKey(
            entity = PlaylistEntity::class,
            parentColumns = ["id"],
            childColumns = ["playlistId"],
            onDelete = ForeignKey.CASCADE,
        )
    ],
    indices = [
        Index("playlistId"),
        Index(value = ["kind", "categoryOrder", "category"]),
        Index(value = ["kind", "added"]),
    ],
)
/**
 * Favorites and watch progress store [key] by value with no foreign key, so changing how keys are
 * built leaves those rows pointing at nothing. Both composite indices lead with kind, serving
 * per-kind queries ordered by category rank or by added.
 */
data class VodEntity(
    @PrimaryKey val key: String,
    val playlistId: Long,
    val kind: Int,
    val remoteId: String,
    val name: String,
    val category: String,
    val categoryOrder: Int,
    val poster: String?,
    val rating: String?,
    val year: String?,
    val added: Long,
    val streamUrl: String?,
    val plot: String?,
    val genre: String?,
    val sortOrder: Int,
    val syncStamp: Long,
)
