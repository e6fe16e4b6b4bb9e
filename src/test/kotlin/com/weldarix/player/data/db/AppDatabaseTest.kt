/*
 * Runs the Room database on real files through the bundled SQLite driver. It covers a fresh
 * database with the playlist DAO, the EPG and program tables with their removal when a playlist is
 * deleted, and the upgrade from schema version 2 to 3. Each test opens its own file in a temporary
 * folder through open, which registers MIGRATION_2_3 so an older file is upgraded when opened, and
 * closes the database at the end.
 */
package com.weldarix.player.data.db

import androidx.room.Room
import androidx.room.util.findAndInstantiateDatabaseImpl
import androidx.sqlite.driver.bundled.BundledSQLiteDriver
import androidx.sqlite.execSQL
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class AppDatabaseTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * The builder gets no platform context; the factory returns Room's generated implementation,
     * and the bundled driver provides SQLite.
     */
    private fun open(file: File): AppDatabase =
        Room.databaseBuilder<AppDatabase>(
            name = file.absolutePath,
            factory = { findAndInstantiateDatabaseImpl(AppDatabase::class.java) },
        ).setDriver(BundledSQLiteDriver()).addMigrations(MIGRATION_2_3).build()

    private fun playlist(name: String, managed: Boolean = false) =
        PlaylistEntity(name = name, type = PlaylistType.XTREAM, url = "http://localhost", managed = managed)

    @Test
    fun newDatabasePassesSchemaValidationAndStoresPlaylists() = runBlocking {
        val db = open(File(tmp.root, "new.db"))
        val dao = db.playlistDao()
        // insert returns the new row id, which the lookups below use.
        val id = dao.insert(playlist("Mine"))
        val managedId = dao.insert(playlist("Sub", managed = true))
        assertEquals(2, dao.count())
        assertEquals(PlaylistType.XTREAM, dao.get(id)?.type)
        // Only the row saved with managed = true comes back from getManaged.
        assertEquals(managedId, dao.getManaged()?.id)
        assertEquals(listOf("Mine", "Sub"), dao.observeAll().first().map { it.name })

        dao.update(dao.get(id)!!.copy(detectedEpgUrl = "http://localhost/xmltv.php", channelCount = 7))
        // A null third argument still sets epgUpdated to 500 and leaves the detectedEpgUrl written
        // by update in place.
        dao.markEpgResult(id, 500L, null)
        val updated = dao.get(id)!!
        assertEquals(7, updated.channelCount)
        assertEquals(500L, updated.epgUpdated)
        assertEquals("http://localhost/xmltv.php", updated.detectedEpgUrl)
        dao.markEpgSuccess(id, 900L)
        assertEquals(900L, dao.get(id)!!.epgUpdated)

        dao.delete(updated)
        assertNull(dao.get(id))
        // Deleting one playlist leaves the other, so getAll returns only the managed id.
        assertEquals(listOf(managedId), dao.getAll().map { it.id })
        db.close()
    }

    @Test
    fun epgTablesReplaceAndAnswerNowNextAndCascade() = runBlocking {
        val db = open(File(tmp.root, "epg.db"))
        val id = db.playlistDao().insert(playlist("Guide"))
        val epg = db.epgChannelDao()
        // The duplicate in the first call is accepted, and the second call removes every earlier
        // row for the playlist, so only two remains.
        epg.replaceAll(id, listOf(EpgChannelEntity(id, "one", "one"), EpgChannelEntity(id, "one", "one")))
        epg.replaceAll(id, listOf(EpgChannelEntity(id, "two", "two tv")))
        assertEquals(listOf("two"), epg.getForPlaylist(id).map { it.epgId })

        val programs = db.programDao()
        programs.upsertAll((0 until 3).map { ProgramEntity(playlistId = id, channelKey = "two", start = it * 100L, end = it * 100L + 100, title = "P$it", description = null) })
        // Programmes run 0–100, 100–200 and 200–300. At 150, P1 is airing and P2 follows, so
        // nowNext returns them in that order.
        assertEquals(listOf("P1", "P2"), programs.nowNext(id, "two", 150L).map { it.title })
        // At exactly 100, P0 is excluded and P1 is included, so airing means start inclusive and
        // end exclusive.
        assertEquals(listOf("P1"), programs.observeAiringAt(100L).first().map { it.title })

        db.playlistDao().delete(db.playlistDao().get(id)!!)
        // Deleting the playlist empties both the program and EPG channel tables without any direct
        // call on them.
        assertEquals(0, programs.count())
        assertTrue(epg.getForPlaylist(id).isEmpty())
        db.close()
    }

    @Test
    fun migration2To3AddsManagedToAVersion2File() = runBlocking {
        val file = File(tmp.root, "v2.db")
        // The v2 schema is the v3 one without playlists.managed.
        open(file).apply { playlistDao().count(); close() }
        BundledSQLiteDriver().open(file.absolutePath).apply {
            execSQL("DROP TABLE playlists")
            // The table has no managed column, and vodUpdated has a default, so the insert below
            // can leave it out.
            execSQL("CREATE TABLE IF NOT EXISTS `playlists` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `url` TEXT NOT NULL, `epgUrl` TEXT, `detectedEpgUrl` TEXT, `username` TEXT, `password` TEXT, `xtreamOutput` TEXT NOT NULL, `lastUpdated` INTEGER NOT NULL, `epgUpdated` INTEGER NOT NULL, `channelCount` INTEGER NOT NULL, `vodUpdated` INTEGER NOT NULL DEFAULT 0)")
            execSQL("INSERT INTO playlists (id, name, type, url, xtreamOutput, lastUpdated, epgUpdated, channelCount) VALUES (5, 'Old', 'M3U_URL', 'http://localhost/a.m3u', 'ts', 1, 0, 3)")
            // Room keeps its schema version in user_version, so setting 2 makes the next open run
            // MIGRATION_2_3.
            execSQL("PRAGMA user_version = 2")
            close()
        }

        val db = open(file)
        val old = db.playlistDao().get(5)!!
        assertEquals("Old", old.name)
        // The migrated row reads managed as false.
        assertFalse(old.managed)
        db.close()
        val columns = BundledSQLiteDriver().open(file.absolutePath).run {
            val stmt = prepare("PRAGMA table_info(playlists)")
            // Column 1 of each table_info row is the column name.
            val names = buildList { while (stmt.step()) add(stmt.getText(1)) }
            stmt.close()
            close()
            names
        }
        assertTrue("managed" in columns)
    }
}
