/*
 * Declares the SQLite schema for playlists, live channels, guide programmes, guide channel names,
 * recently watched channels, on-demand titles, favourites, watch progress and episodes, and hands
 * out one data-access object per area over that schema. When the database opens, the base class
 * asks createOpenDelegate for a delegate. That delegate creates every table and index on a fresh
 * file, turns on foreign keys and starts change tracking each time the database opens, and checks
 * each table's live shape against the expected shape. createInvalidationTracker names the nine
 * tables whose writes notify observers. Each DAO accessor builds its object once, on first use,
 * with this database instance.
 */
package com.weldarix.player.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

/**
 * These suppressions cover the unchecked casts, the underscore-prefixed local names and the
 * redundant variance projections that appear in the body.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Kotlin's lazy uses synchronized mode by default, so the first call from any thread builds the
   * DAO exactly once and later calls get the same instance. The DAO receives this database as its
   * constructor argument. The six fields below follow the same pattern.
   */
  private val _playlistDao: Lazy<PlaylistDao> = lazy {
    PlaylistDao_Impl(this)
  }

  private val _channelDao: Lazy<ChannelDao> = lazy {
    ChannelDao_Impl(this)
  }

  private val _programDao: Lazy<ProgramDao> = lazy {
    ProgramDao_Impl(this)
  }

  private val _epgChannelDao: Lazy<EpgChannelDao> = lazy {
    EpgChannelDao_Impl(this)
  }

  private val _recentDao: Lazy<RecentDao> = lazy {
    RecentDao_Impl(this)
  }

  private val _vodDao: Lazy<VodDao> = lazy {
    VodDao_Impl(this)
  }

  private val _progressDao: Lazy<ProgressDao> = lazy {
    ProgressDao_Impl(this)
  }

  /**
   * The base class uses the returned delegate while opening the file to create, migrate and
   * validate the schema. Each call builds a new anonymous delegate, and the delegate keeps no
   * state between calls.
   */
  override fun createOpenDelegate(): RoomOpenDelegate {
    // The arguments are the schema version 3, the identity hash and a legacy hash. The first hash
    // is the same string that createAllTables writes into room_master_table, and on open the
    // stored hash is compared with it. Both copies must stay identical. Any change to the tables
    // below also needs a new version number and a migration, or opening an existing file fails the
    // identity or shape check.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(3,
        "b8ade382b8fcd779d9133c1f6ee4b5a3", "ee7caa9830862ad65bdfe263be5fcdc0") {
      // Runs only when the database file has no schema yet. IF NOT EXISTS makes each statement
      // harmless if the object already exists. The last two statements record the identity hash so
      // that later opens can recognise this schema.
      public override fun createAllTables(connection: SQLiteConnection) {
        // Only vodUpdated and managed have DEFAULT 0, and that default must match the "0" expected
        // during validation. Every other NOT NULL column has no default, so each insert must
        // supply a value for it.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `playlists` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `url` TEXT NOT NULL, `epgUrl` TEXT, `detectedEpgUrl` TEXT, `username` TEXT, `password` TEXT, `xtreamOutput` TEXT NOT NULL, `lastUpdated` INTEGER NOT NULL, `epgUpdated` INTEGER NOT NULL, `channelCount` INTEGER NOT NULL, `vodUpdated` INTEGER NOT NULL DEFAULT 0, `managed` INTEGER NOT NULL DEFAULT 0)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `channels` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlistId` INTEGER NOT NULL, `name` TEXT NOT NULL, `groupTitle` TEXT NOT NULL, `logoUrl` TEXT, `streamUrl` TEXT NOT NULL, `tvgId` TEXT, `sortOrder` INTEGER NOT NULL, `isFavorite` INTEGER NOT NULL, `isHidden` INTEGER NOT NULL, `userAgent` TEXT, `referrer` TEXT, `epgId` TEXT, `favoriteOrder` INTEGER NOT NULL, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // The three channel indexes speed up lookups by playlistId, groupTitle and epgId.
        // Validation expects these exact index names, each on one ascending column.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_channels_playlistId` ON `channels` (`playlistId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_channels_groupTitle` ON `channels` (`groupTitle`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_channels_epgId` ON `channels` (`epgId`)")
        // Programme rows belong to a playlist and cascade away with it. Their start and end values
        // are stored as integers.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `programs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlistId` INTEGER NOT NULL, `channelKey` TEXT NOT NULL, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `title` TEXT NOT NULL, `description` TEXT, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Column order matters here. Queries that filter on playlistId, then channelKey, can use
        // this index and read rows already ordered by start. A filter on channelKey alone cannot
        // use it.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_programs_playlistId_channelKey_start` ON `programs` (`playlistId`, `channelKey`, `start`)")
        // A separate index on end serves conditions on end by itself, which the composite index
        // above cannot cover.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_programs_end` ON `programs` (`end`)")
        // There is no surrogate id. The primary key spans all three columns, so the same playlist,
        // epgId and normalizedName triple can be stored only once, and a second insert of it
        // conflicts.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `epg_channels` (`playlistId` INTEGER NOT NULL, `epgId` TEXT NOT NULL, `normalizedName` TEXT NOT NULL, PRIMARY KEY(`playlistId`, `epgId`, `normalizedName`), FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // channelId is the whole primary key, so each channel has at most one recents row.
        // Watching a channel that is already listed must replace or update its row rather than add
        // a new one.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `recents` (`channelId` INTEGER NOT NULL, `watchedAt` INTEGER NOT NULL, PRIMARY KEY(`channelId`), FOREIGN KEY(`channelId`) REFERENCES `channels`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // On-demand rows are keyed by a caller-supplied text key rather than an autoincrement id,
        // and they cascade away when their playlist is deleted.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `vod` (`key` TEXT NOT NULL, `playlistId` INTEGER NOT NULL, `kind` INTEGER NOT NULL, `remoteId` TEXT NOT NULL, `name` TEXT NOT NULL, `category` TEXT NOT NULL, `categoryOrder` INTEGER NOT NULL, `poster` TEXT, `rating` TEXT, `year` TEXT, `added` INTEGER NOT NULL, `streamUrl` TEXT, `plot` TEXT, `genre` TEXT, `sortOrder` INTEGER NOT NULL, `syncStamp` INTEGER NOT NULL, PRIMARY KEY(`key`), FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_vod_playlistId` ON `vod` (`playlistId`)")
        // This index lets queries filtered by kind read rows already ordered by categoryOrder,
        // then category.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_vod_kind_categoryOrder_category` ON `vod` (`kind`, `categoryOrder`, `category`)")
        // This index serves queries filtered by kind and ordered or bounded by added.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_vod_kind_added` ON `vod` (`kind`, `added`)")
        // vod_favorites has no foreign key. Its vodKey is not checked against vod.key, and its
        // rows stay in place when a vod row or its playlist is deleted.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `vod_favorites` (`vodKey` TEXT NOT NULL, `addedAt` INTEGER NOT NULL, PRIMARY KEY(`vodKey`))")
        // watch_progress also has no foreign key. Its primary key is key, not vodKey, so several
        // progress rows can share one vodKey.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `watch_progress` (`key` TEXT NOT NULL, `vodKey` TEXT NOT NULL, `kind` INTEGER NOT NULL, `episodeId` TEXT, `subtitle` TEXT, `positionMs` INTEGER NOT NULL, `durationMs` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`key`))")
        // This index serves queries filtered by kind and ordered by updatedAt.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_watch_progress_kind_updatedAt` ON `watch_progress` (`kind`, `updatedAt`)")
        // Episodes point at their series through the text seriesKey, which has no foreign key to
        // vod. Only the playlistId link cascades.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `vod_episodes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlistId` INTEGER NOT NULL, `seriesKey` TEXT NOT NULL, `season` INTEGER NOT NULL, `episode` INTEGER NOT NULL, `title` TEXT NOT NULL, `url` TEXT NOT NULL, `image` TEXT, `sortOrder` INTEGER NOT NULL, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_vod_episodes_seriesKey` ON `vod_episodes` (`seriesKey`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_vod_episodes_playlistId` ON `vod_episodes` (`playlistId`)")
        // This bookkeeping table is created alongside the entity tables. dropAllTables does not
        // drop it.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The fixed id together with INSERT OR REPLACE keeps exactly one row, whose hash is
        // overwritten on each run.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b8ade382b8fcd779d9133c1f6ee4b5a3')")
      }

      // Drops the nine entity tables, as happens when the base class falls back to recreating the
      // database. Each child foreign key uses ON DELETE CASCADE, so dropping playlists first does
      // not fail on child rows that still reference it.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `playlists`")
        connection.execSQL("DROP TABLE IF EXISTS `channels`")
        connection.execSQL("DROP TABLE IF EXISTS `programs`")
        connection.execSQL("DROP TABLE IF EXISTS `epg_channels`")
        connection.execSQL("DROP TABLE IF EXISTS `recents`")
        connection.execSQL("DROP TABLE IF EXISTS `vod`")
        connection.execSQL("DROP TABLE IF EXISTS `vod_favorites`")
        connection.execSQL("DROP TABLE IF EXISTS `watch_progress`")
        connection.execSQL("DROP TABLE IF EXISTS `vod_episodes`")
      }

      // No extra work is needed after the tables are first created.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Runs on every open, both after creation and after migration.
      public override fun onOpen(connection: SQLiteConnection) {
        // SQLite leaves foreign key enforcement off unless each connection turns it on. Without
        // this line, no CASCADE clause above would run, and deleting a playlist would leave
        // orphaned channels, programmes, vod rows and episodes.
        connection.execSQL("PRAGMA foreign_keys = ON")
        // Sets up change tracking on this connection so that observers of the tables listed in
        // createInvalidationTracker are notified after writes.
        internalInitInvalidationTracker(connection)
      }

      // Runs before any migration steps and removes full-text sync triggers through the library
      // helper.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // No work is needed after migrations.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks the nine tables in a fixed order. For each table it builds the expected TableInfo,
      // reads the live one with read and compares them. The first mismatch returns a failure
      // describing the expected and found shapes, and the tables after it are not checked. Success
      // is returned only after all nine match.
      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        // The column map is keyed by column name. Its entries hold the name, SQL type, not-null
        // flag, position within the primary key (0 means not part of it), default value and
        // origin.
        val _columnsPlaylists: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Position 1 marks id as the first and only primary key column. Every other column here
        // has position 0.
        _columnsPlaylists.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylists.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylists.put("type", TableInfo.Column("type", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylists.put("url", TableInfo.Column("url", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // false means the column is nullable, matching epgUrl TEXT with no NOT NULL. Each flag
        // must match the CREATE statement, or validation fails.
        _columnsPlaylists.put("epgUrl", TableInfo.Column("epgUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylists.put("detectedEpgUrl", TableInfo.Column("detectedEpgUrl", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylists.put("username", TableInfo.Column("username", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylists.put("password", TableInfo.Column("password", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylists.put("xtreamOutput", TableInfo.Column("xtreamOutput", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylists.put("lastUpdated", TableInfo.Column("lastUpdated", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylists.put("epgUpdated", TableInfo.Column("epgUpdated", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylists.put("channelCount", TableInfo.Column("channelCount", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // The "0" default mirrors DEFAULT 0 in the CREATE statement. Dropping either one without
        // the other makes this table fail validation.
        _columnsPlaylists.put("vodUpdated", TableInfo.Column("vodUpdated", "INTEGER", true, 0, "0",
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylists.put("managed", TableInfo.Column("managed", "INTEGER", true, 0, "0",
            TableInfo.CREATED_FROM_ENTITY))
        // playlists references nothing and has no index, so both sets stay empty. The live table
        // must also have none for the comparison to pass.
        val _foreignKeysPlaylists: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPlaylists: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPlaylists: TableInfo = TableInfo("playlists", _columnsPlaylists,
            _foreignKeysPlaylists, _indicesPlaylists)
        // read asks SQLite for the live table's columns, foreign keys and indices.
        val _existingPlaylists: TableInfo = read(connection, "playlists")
        // TableInfo equality compares the table name, columns, foreign keys and indices. Any
        // difference stops validation at this table.
        if (!_infoPlaylists.equals(_existingPlaylists)) {
          // The message names the table and its entity class, then shows the expected and found
          // descriptions on separate lines.
          return RoomOpenDelegate.ValidationResult(false, """
              |playlists(com.weldarix.player.data.db.PlaylistEntity).
              | Expected:
              |""".trimMargin() + _infoPlaylists + """
              |
              | Found:
              |""".trimMargin() + _existingPlaylists)
        }
        // The channels check follows the same steps and adds one foreign key and three indices.
        val _columnsChannels: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsChannels.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("playlistId", TableInfo.Column("playlistId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("groupTitle", TableInfo.Column("groupTitle", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("logoUrl", TableInfo.Column("logoUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("streamUrl", TableInfo.Column("streamUrl", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("tvgId", TableInfo.Column("tvgId", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("isFavorite", TableInfo.Column("isFavorite", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("isHidden", TableInfo.Column("isHidden", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("userAgent", TableInfo.Column("userAgent", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("referrer", TableInfo.Column("referrer", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("epgId", TableInfo.Column("epgId", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("favoriteOrder", TableInfo.Column("favoriteOrder", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysChannels: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // The arguments are the referenced table, the delete action, the update action, the local
        // columns and the referenced columns. They must match the CASCADE and NO ACTION clauses in
        // createAllTables.
        _foreignKeysChannels.add(TableInfo.ForeignKey("playlists", "CASCADE", "NO ACTION",
            listOf("playlistId"), listOf("id")))
        val _indicesChannels: MutableSet<TableInfo.Index> = mutableSetOf()
        // The arguments are the index name, a uniqueness flag (false here), the columns and their
        // sort orders. Every index in this schema is non-unique and ascending.
        _indicesChannels.add(TableInfo.Index("index_channels_playlistId", false,
            listOf("playlistId"), listOf("ASC")))
        _indicesChannels.add(TableInfo.Index("index_channels_groupTitle", false,
            listOf("groupTitle"), listOf("ASC")))
        _indicesChannels.add(TableInfo.Index("index_channels_epgId", false, listOf("epgId"),
            listOf("ASC")))
        val _infoChannels: TableInfo = TableInfo("channels", _columnsChannels, _foreignKeysChannels,
            _indicesChannels)
        val _existingChannels: TableInfo = read(connection, "channels")
        if (!_infoChannels.equals(_existingChannels)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |channels(com.weldarix.player.data.db.ChannelEntity).
              | Expected:
              |""".trimMargin() + _infoChannels + """
              |
              | Found:
              |""".trimMargin() + _existingChannels)
        }
        val _columnsPrograms: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPrograms.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPrograms.put("playlistId", TableInfo.Column("playlistId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPrograms.put("channelKey", TableInfo.Column("channelKey", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPrograms.put("start", TableInfo.Column("start", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPrograms.put("end", TableInfo.Column("end", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPrograms.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPrograms.put("description", TableInfo.Column("description", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPrograms: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysPrograms.add(TableInfo.ForeignKey("playlists", "CASCADE", "NO ACTION",
            listOf("playlistId"), listOf("id")))
        val _indicesPrograms: MutableSet<TableInfo.Index> = mutableSetOf()
        // The column list order must match the CREATE INDEX order exactly. Reordering playlistId,
        // channelKey and start in either place breaks validation.
        _indicesPrograms.add(TableInfo.Index("index_programs_playlistId_channelKey_start", false,
            listOf("playlistId", "channelKey", "start"), listOf("ASC", "ASC", "ASC")))
        _indicesPrograms.add(TableInfo.Index("index_programs_end", false, listOf("end"),
            listOf("ASC")))
        val _infoPrograms: TableInfo = TableInfo("programs", _columnsPrograms, _foreignKeysPrograms,
            _indicesPrograms)
        val _existingPrograms: TableInfo = read(connection, "programs")
        if (!_infoPrograms.equals(_existingPrograms)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |programs(com.weldarix.player.data.db.ProgramEntity).
              | Expected:
              |""".trimMargin() + _infoPrograms + """
              |
              | Found:
              |""".trimMargin() + _existingPrograms)
        }
        val _columnsEpgChannels: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The positions 1, 2 and 3 on these three columns follow the order inside PRIMARY
        // KEY(playlistId, epgId, normalizedName). Swapping two positions would fail the
        // comparison.
        _columnsEpgChannels.put("playlistId", TableInfo.Column("playlistId", "INTEGER", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpgChannels.put("epgId", TableInfo.Column("epgId", "TEXT", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEpgChannels.put("normalizedName", TableInfo.Column("normalizedName", "TEXT", true, 3,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysEpgChannels: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysEpgChannels.add(TableInfo.ForeignKey("playlists", "CASCADE", "NO ACTION",
            listOf("playlistId"), listOf("id")))
        val _indicesEpgChannels: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoEpgChannels: TableInfo = TableInfo("epg_channels", _columnsEpgChannels,
            _foreignKeysEpgChannels, _indicesEpgChannels)
        val _existingEpgChannels: TableInfo = read(connection, "epg_channels")
        if (!_infoEpgChannels.equals(_existingEpgChannels)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |epg_channels(com.weldarix.player.data.db.EpgChannelEntity).
              | Expected:
              |""".trimMargin() + _infoEpgChannels + """
              |
              | Found:
              |""".trimMargin() + _existingEpgChannels)
        }
        val _columnsRecents: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRecents.put("channelId", TableInfo.Column("channelId", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRecents.put("watchedAt", TableInfo.Column("watchedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRecents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // This foreign key points at channels, not playlists. Deleting a playlist therefore
        // reaches recents in two cascade steps, through channels.
        _foreignKeysRecents.add(TableInfo.ForeignKey("channels", "CASCADE", "NO ACTION",
            listOf("channelId"), listOf("id")))
        val _indicesRecents: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoRecents: TableInfo = TableInfo("recents", _columnsRecents, _foreignKeysRecents,
            _indicesRecents)
        val _existingRecents: TableInfo = read(connection, "recents")
        if (!_infoRecents.equals(_existingRecents)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |recents(com.weldarix.player.data.db.RecentEntity).
              | Expected:
              |""".trimMargin() + _infoRecents + """
              |
              | Found:
              |""".trimMargin() + _existingRecents)
        }
        val _columnsVod: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The text key is the sole primary key column, so it takes position 1.
        _columnsVod.put("key", TableInfo.Column("key", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVod.put("playlistId", TableInfo.Column("playlistId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVod.put("kind", TableInfo.Column("kind", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVod.put("remoteId", TableInfo.Column("remoteId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVod.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVod.put("category", TableInfo.Column("category", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVod.put("categoryOrder", TableInfo.Column("categoryOrder", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVod.put("poster", TableInfo.Column("poster", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVod.put("rating", TableInfo.Column("rating", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVod.put("year", TableInfo.Column("year", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVod.put("added", TableInfo.Column("added", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVod.put("streamUrl", TableInfo.Column("streamUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVod.put("plot", TableInfo.Column("plot", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVod.put("genre", TableInfo.Column("genre", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVod.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // syncStamp is NOT NULL with no default, so every vod insert must supply it.
        _columnsVod.put("syncStamp", TableInfo.Column("syncStamp", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysVod: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysVod.add(TableInfo.ForeignKey("playlists", "CASCADE", "NO ACTION",
            listOf("playlistId"), listOf("id")))
        val _indicesVod: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesVod.add(TableInfo.Index("index_vod_playlistId", false, listOf("playlistId"),
            listOf("ASC")))
        _indicesVod.add(TableInfo.Index("index_vod_kind_categoryOrder_category", false,
            listOf("kind", "categoryOrder", "category"), listOf("ASC", "ASC", "ASC")))
        _indicesVod.add(TableInfo.Index("index_vod_kind_added", false, listOf("kind", "added"),
            listOf("ASC", "ASC")))
        val _infoVod: TableInfo = TableInfo("vod", _columnsVod, _foreignKeysVod, _indicesVod)
        val _existingVod: TableInfo = read(connection, "vod")
        if (!_infoVod.equals(_existingVod)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |vod(com.weldarix.player.data.db.VodEntity).
              | Expected:
              |""".trimMargin() + _infoVod + """
              |
              | Found:
              |""".trimMargin() + _existingVod)
        }
        val _columnsVodFavorites: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsVodFavorites.put("vodKey", TableInfo.Column("vodKey", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVodFavorites.put("addedAt", TableInfo.Column("addedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // The empty set matches vod_favorites, which was created without any foreign key.
        val _foreignKeysVodFavorites: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesVodFavorites: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoVodFavorites: TableInfo = TableInfo("vod_favorites", _columnsVodFavorites,
            _foreignKeysVodFavorites, _indicesVodFavorites)
        val _existingVodFavorites: TableInfo = read(connection, "vod_favorites")
        if (!_infoVodFavorites.equals(_existingVodFavorites)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |vod_favorites(com.weldarix.player.data.db.VodFavoriteEntity).
              | Expected:
              |""".trimMargin() + _infoVodFavorites + """
              |
              | Found:
              |""".trimMargin() + _existingVodFavorites)
        }
        val _columnsWatchProgress: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsWatchProgress.put("key", TableInfo.Column("key", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchProgress.put("vodKey", TableInfo.Column("vodKey", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchProgress.put("kind", TableInfo.Column("kind", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchProgress.put("episodeId", TableInfo.Column("episodeId", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchProgress.put("subtitle", TableInfo.Column("subtitle", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchProgress.put("positionMs", TableInfo.Column("positionMs", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchProgress.put("durationMs", TableInfo.Column("durationMs", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchProgress.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // watch_progress has no foreign keys and exactly one index, the kind and updatedAt index
        // added below.
        val _foreignKeysWatchProgress: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesWatchProgress: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesWatchProgress.add(TableInfo.Index("index_watch_progress_kind_updatedAt", false,
            listOf("kind", "updatedAt"), listOf("ASC", "ASC")))
        val _infoWatchProgress: TableInfo = TableInfo("watch_progress", _columnsWatchProgress,
            _foreignKeysWatchProgress, _indicesWatchProgress)
        val _existingWatchProgress: TableInfo = read(connection, "watch_progress")
        if (!_infoWatchProgress.equals(_existingWatchProgress)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |watch_progress(com.weldarix.player.data.db.WatchProgressEntity).
              | Expected:
              |""".trimMargin() + _infoWatchProgress + """
              |
              | Found:
              |""".trimMargin() + _existingWatchProgress)
        }
        val _columnsVodEpisodes: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsVodEpisodes.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVodEpisodes.put("playlistId", TableInfo.Column("playlistId", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVodEpisodes.put("seriesKey", TableInfo.Column("seriesKey", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVodEpisodes.put("season", TableInfo.Column("season", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVodEpisodes.put("episode", TableInfo.Column("episode", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVodEpisodes.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVodEpisodes.put("url", TableInfo.Column("url", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVodEpisodes.put("image", TableInfo.Column("image", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVodEpisodes.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysVodEpisodes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Only the playlist link is declared as a foreign key, so seriesKey is not checked against
        // vod during validation.
        _foreignKeysVodEpisodes.add(TableInfo.ForeignKey("playlists", "CASCADE", "NO ACTION",
            listOf("playlistId"), listOf("id")))
        val _indicesVodEpisodes: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesVodEpisodes.add(TableInfo.Index("index_vod_episodes_seriesKey", false,
            listOf("seriesKey"), listOf("ASC")))
        _indicesVodEpisodes.add(TableInfo.Index("index_vod_episodes_playlistId", false,
            listOf("playlistId"), listOf("ASC")))
        val _infoVodEpisodes: TableInfo = TableInfo("vod_episodes", _columnsVodEpisodes,
            _foreignKeysVodEpisodes, _indicesVodEpisodes)
        val _existingVodEpisodes: TableInfo = read(connection, "vod_episodes")
        if (!_infoVodEpisodes.equals(_existingVodEpisodes)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |vod_episodes(com.weldarix.player.data.db.EpisodeEntity).
              | Expected:
              |""".trimMargin() + _infoVodEpisodes + """
              |
              | Found:
              |""".trimMargin() + _existingVodEpisodes)
        }
        // Reached only after all nine tables match their expected shape.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * No shadow tables and no views are registered, and exactly the nine entity tables are tracked.
   * A write to any of them notifies observers of that table. room_master_table is not tracked.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "playlists", "channels",
        "programs", "epg_channels", "recents", "vod", "vod_favorites", "watch_progress",
        "vod_episodes")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports needing, so the
   * base class can check which converters it must be given.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(PlaylistDao::class, PlaylistDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ChannelDao::class, ChannelDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ProgramDao::class, ProgramDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(EpgChannelDao::class, EpgChannelDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(RecentDao::class, RecentDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(VodDao::class, VodDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ProgressDao::class, ProgressDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs are declared, so the returned set is empty.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * The returned list is empty, so upgrading from an older schema version relies only on the
   * migrations given to the database builder, or on its destructive fallback.
   */
  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor returns the shared lazy instance, so repeated calls give the same DAO.
   */
  public override fun playlistDao(): PlaylistDao = _playlistDao.value

  public override fun channelDao(): ChannelDao = _channelDao.value

  public override fun programDao(): ProgramDao = _programDao.value

  public override fun epgChannelDao(): EpgChannelDao = _epgChannelDao.value

  public override fun recentDao(): RecentDao = _recentDao.value

  public override fun vodDao(): VodDao = _vodDao.value

  /**
   * Like the other accessors, the first call builds ProgressDao_Impl and later calls reuse it.
   */
  public override fun progressDao(): ProgressDao = _progressDao.value
}
