/*
 * Migrates schema 2 to 3 by adding a non-null managed column to playlists, with existing rows
 * defaulting to 0.
 */
@file:JvmName("AppDatabaseKt")

package com.weldarix.player.data.db

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

/**
 * Adds the `managed` flag to playlists.
 */
val MIGRATION_2_3: Migration = object : Migration(2, 3) {
    override fun migrate(connection: SQLiteConnection) {
        connection.execSQL("ALTER TABLE playlists ADD COLUMN managed INTEGER NOT NULL DEFAULT 0")
    }
}
