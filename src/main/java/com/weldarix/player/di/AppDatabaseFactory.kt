package com.weldarix.player.di

import androidx.room.util.findAndInstantiateDatabaseImpl

import com.weldarix.player.data.db.AppDatabase

/**
 * Instantiates the Room-generated implementation of [AppDatabase].
 */
internal object AppDatabaseFactory : () -> AppDatabase {
    /**
     * Each call reflectively creates a new database instance rather than reusing one.
     */
    override fun invoke(): AppDatabase = findAndInstantiateDatabaseImpl(AppDatabase::class.java)
}
