/*
 * Declares the Room database over nine entity tables at schema version 3, and exposes seven DAO
 * accessors whose implementations Room generates.
 */
package com.weldarix.player.data.db

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * Version 3 is the end of MIGRATION_2_3, so raising it needs a further migration.
 */
@Database(
    entities = [
        PlaylistEntity::class,
        ChannelEntity::class,
        ProgramEntity::class,
        EpgChannelEntity::class,
        RecentEntity::class,
        VodEntity::class,
        VodFavoriteEntity::class,
        WatchProgressEntity::class,
        EpisodeEntity::class
    ],
    version = 3,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun playlistDao(): PlaylistDao
    abstract fun channelDao(): ChannelDao
    abstract fun programDao(): ProgramDao
    abstract fun epgChannelDao(): EpgChannelDao
    abstract fun recentDao(): RecentDao
    abstract fun vodDao(): VodDao
    abstract fun progressDao(): ProgressDao
}
