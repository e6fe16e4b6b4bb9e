/*
 * Keeps one row per channel, because channelId is the primary key, along with when it was last
 * watched. Deleting the parent channel cascades and removes its row.
 */
package com.weldarix.player.data.db

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

/** Recently-watched channels — an ordered, trimmed-to-20 list. */
@Entity(
    tableName = "recents",
    foreignKeys = [
        ForeignKey(
            entity = ChannelEntity::class,
            parentColumns = ["id"],
            childColumns = ["channelId"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
)
data class RecentEntity(
    @PrimaryKey val channelId: Long,
    val watchedAt: Long,
)
