/*
 * Implements PlaylistDao over the playlists table of a Room database, turning each PlaylistEntity
 * into fourteen bound columns and back. The constructor builds three adapters once, for insert,
 * delete and update, and the mutating methods hand an entity to them. Every query method instead
 * prepares its own statement, binds any arguments, steps through the rows, reads columns by name
 * and closes the statement in a finally block. Writes ask performSuspending for a writable
 * connection inside a transaction, and reads ask for a read-only one without. observeAll wraps the
 * same row mapping in a Flow, and the two private helpers turn PlaylistType into stored text and
 * back.
 */
package com.weldarix.player.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class PlaylistDao_Impl(
  __db: RoomDatabase,
) : PlaylistDao {
  /**
   * The database that every connection and Flow of this DAO comes from; it is assigned only in the
   * constructor.
   */
  private val __db: RoomDatabase

  /**
   * Prepared once and reused. Its column list and the bind calls below must keep the same order
   * across all fourteen placeholders.
   */
  private val __insertAdapterOfPlaylistEntity: EntityInsertAdapter<PlaylistEntity>

  /**
   * Identifies the row by id alone, so the entity's other fields play no part in a delete.
   */
  private val __deleteAdapterOfPlaylistEntity: EntityDeleteOrUpdateAdapter<PlaylistEntity>

  /**
   * Rewrites every column of the row whose id matches the entity's, so each stored value is
   * replaced by whatever the passed entity carries.
   */
  private val __updateAdapterOfPlaylistEntity: EntityDeleteOrUpdateAdapter<PlaylistEntity>
  /**
   * The adapters are assigned here, before any method can run, because every write path
   * dereferences them.
   */
  init {
    this.__db = __db
    // An id of 0 becomes NULL through nullif, so SQLite assigns the id of a new playlist.
    this.__insertAdapterOfPlaylistEntity = object : EntityInsertAdapter<PlaylistEntity>() {
      // OR ABORT makes a conflicting insert fail with an exception instead of replacing or
      // skipping the row. One such conflict is an explicit id that is already taken.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `playlists` (`id`,`name`,`type`,`url`,`epgUrl`,`detectedEpgUrl`,`username`,`password`,`xtreamOutput`,`lastUpdated`,`epgUpdated`,`channelCount`,`vodUpdated`,`managed`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PlaylistEntity) {
        // A non-zero id is inserted as given, so an entity that still carries an existing
        // playlist's id hits the ABORT conflict.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        // type is bound as text through the helper below, so the column holds the constant's name
        // rather than its ordinal.
        statement.bindText(3, __PlaylistType_enumToString(entity.type))
        statement.bindText(4, entity.url)
        // Each of the four optional string columns is bound as SQL NULL when the field is null and
        // as text otherwise; the read paths mirror this with isNull checks.
        val _tmpEpgUrl: String? = entity.epgUrl
        if (_tmpEpgUrl == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpEpgUrl)
        }
        val _tmpDetectedEpgUrl: String? = entity.detectedEpgUrl
        if (_tmpDetectedEpgUrl == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpDetectedEpgUrl)
        }
        val _tmpUsername: String? = entity.username
        if (_tmpUsername == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpUsername)
        }
        val _tmpPassword: String? = entity.password
        if (_tmpPassword == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpPassword)
        }
        // xtreamOutput is non-null and is always bound as text, unlike the four optional strings
        // above it.
        statement.bindText(9, entity.xtreamOutput)
        // The three timestamps go in as plain Long values with no conversion.
        statement.bindLong(10, entity.lastUpdated)
        statement.bindLong(11, entity.epgUpdated)
        // channelCount is an Int widened to Long for binding; the read paths narrow it back with
        // toInt.
        statement.bindLong(12, entity.channelCount.toLong())
        statement.bindLong(13, entity.vodUpdated)
        // managed is written as 0 or 1 because SQLite has no boolean type; getManaged's query
        // relies on 1 meaning true.
        val _tmp: Int = if (entity.managed) 1 else 0
        statement.bindLong(14, _tmp.toLong())
      }
    }
    this.__deleteAdapterOfPlaylistEntity = object : EntityDeleteOrUpdateAdapter<PlaylistEntity>() {
      // A delete whose id matches no row changes nothing and raises no error.
      protected override fun createQuery(): String = "DELETE FROM `playlists` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PlaylistEntity) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfPlaylistEntity = object : EntityDeleteOrUpdateAdapter<PlaylistEntity>() {
      // id appears in both SET and WHERE, and both receive the entity's id, so the row keeps its
      // key and only the other columns change.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `playlists` SET `id` = ?,`name` = ?,`type` = ?,`url` = ?,`epgUrl` = ?,`detectedEpgUrl` = ?,`username` = ?,`password` = ?,`xtreamOutput` = ?,`lastUpdated` = ?,`epgUpdated` = ?,`channelCount` = ?,`vodUpdated` = ?,`managed` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PlaylistEntity) {
        // Placeholders 1 to 14 follow the SET list in the same order as the insert's bind, which
        // keeps the two adapters interchangeable field by field.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, __PlaylistType_enumToString(entity.type))
        statement.bindText(4, entity.url)
        val _tmpEpgUrl: String? = entity.epgUrl
        if (_tmpEpgUrl == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpEpgUrl)
        }
        val _tmpDetectedEpgUrl: String? = entity.detectedEpgUrl
        if (_tmpDetectedEpgUrl == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpDetectedEpgUrl)
        }
        val _tmpUsername: String? = entity.username
        if (_tmpUsername == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpUsername)
        }
        val _tmpPassword: String? = entity.password
        if (_tmpPassword == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpPassword)
        }
        statement.bindText(9, entity.xtreamOutput)
        statement.bindLong(10, entity.lastUpdated)
        statement.bindLong(11, entity.epgUpdated)
        statement.bindLong(12, entity.channelCount.toLong())
        statement.bindLong(13, entity.vodUpdated)
        val _tmp: Int = if (entity.managed) 1 else 0
        statement.bindLong(14, _tmp.toLong())
        // Placeholder 15 is the WHERE id; an id with no stored row updates nothing.
        statement.bindLong(15, entity.id)
      }
    }
  }

  /**
   * insertAndReturnId returns the rowid SQLite assigned, which is the id column. For example, with
   * ids 1 to 4 stored and none ever higher, inserting an entity with id 0 returns 5.
   */
  public override suspend fun insert(playlist: PlaylistEntity): Long = performSuspending(__db,
      false, true) { _connection ->
    val _result: Long = __insertAdapterOfPlaylistEntity.insertAndReturnId(_connection, playlist)
    _result
  }

  /**
   * Returns Unit, so the number of deleted rows is not reported to the caller. Removing the parent
   * row is what sets off the cascades into the child tables.
   */
  public override suspend fun delete(playlist: PlaylistEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __deleteAdapterOfPlaylistEntity.handle(_connection, playlist)
  }

  /**
   * Like delete, the count of changed rows is not returned, so an entity with an unknown id passes
   * without an error.
   */
  public override suspend fun update(playlist: PlaylistEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __updateAdapterOfPlaylistEntity.handle(_connection, playlist)
  }

  /**
   * Emits the full list when collected and again after Room sees a write to the playlists table,
   * re-running the query and rebuilding every entity each time.
   */
  public override fun observeAll(): Flow<List<PlaylistEntity>> {
    val _sql: String = "SELECT * FROM playlists ORDER BY id"
    // false asks for no transaction around the query. The array names the only table whose changes
    // re-trigger the block.
    return createFlow(__db, false, arrayOf("playlists")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Positions are resolved by name on each run, so the SELECT * column order does not
        // matter; a missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfEpgUrl: Int = getColumnIndexOrThrow(_stmt, "epgUrl")
        val _columnIndexOfDetectedEpgUrl: Int = getColumnIndexOrThrow(_stmt, "detectedEpgUrl")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfPassword: Int = getColumnIndexOrThrow(_stmt, "password")
        val _columnIndexOfXtreamOutput: Int = getColumnIndexOrThrow(_stmt, "xtreamOutput")
        val _columnIndexOfLastUpdated: Int = getColumnIndexOrThrow(_stmt, "lastUpdated")
        val _columnIndexOfEpgUpdated: Int = getColumnIndexOrThrow(_stmt, "epgUpdated")
        val _columnIndexOfChannelCount: Int = getColumnIndexOrThrow(_stmt, "channelCount")
        val _columnIndexOfVodUpdated: Int = getColumnIndexOrThrow(_stmt, "vodUpdated")
        val _columnIndexOfManaged: Int = getColumnIndexOrThrow(_stmt, "managed")
        // A new list is built on every run, so each emission is a separate object from the
        // previous one.
        val _result: MutableList<PlaylistEntity> = mutableListOf()
        // Rows arrive in id order from the ORDER BY, and an empty table yields an empty list.
        while (_stmt.step()) {
          val _item: PlaylistEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpType: PlaylistType
          // An unrecognised type string throws from the helper. That fails the whole emission, not
          // just this row.
          _tmpType = __PlaylistType_stringToEnum(_stmt.getText(_columnIndexOfType))
          val _tmpUrl: String
          _tmpUrl = _stmt.getText(_columnIndexOfUrl)
          val _tmpEpgUrl: String?
          if (_stmt.isNull(_columnIndexOfEpgUrl)) {
            _tmpEpgUrl = null
          } else {
            _tmpEpgUrl = _stmt.getText(_columnIndexOfEpgUrl)
          }
          val _tmpDetectedEpgUrl: String?
          if (_stmt.isNull(_columnIndexOfDetectedEpgUrl)) {
            _tmpDetectedEpgUrl = null
          } else {
            _tmpDetectedEpgUrl = _stmt.getText(_columnIndexOfDetectedEpgUrl)
          }
          val _tmpUsername: String?
          if (_stmt.isNull(_columnIndexOfUsername)) {
            _tmpUsername = null
          } else {
            _tmpUsername = _stmt.getText(_columnIndexOfUsername)
          }
          val _tmpPassword: String?
          if (_stmt.isNull(_columnIndexOfPassword)) {
            _tmpPassword = null
          } else {
            _tmpPassword = _stmt.getText(_columnIndexOfPassword)
          }
          val _tmpXtreamOutput: String
          _tmpXtreamOutput = _stmt.getText(_columnIndexOfXtreamOutput)
          val _tmpLastUpdated: Long
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated)
          val _tmpEpgUpdated: Long
          _tmpEpgUpdated = _stmt.getLong(_columnIndexOfEpgUpdated)
          val _tmpChannelCount: Int
          _tmpChannelCount = _stmt.getLong(_columnIndexOfChannelCount).toInt()
          val _tmpVodUpdated: Long
          _tmpVodUpdated = _stmt.getLong(_columnIndexOfVodUpdated)
          val _tmpManaged: Boolean
          val _tmp: Int
          // Any non-zero stored value reads as true, the inverse of the 0 or 1 written by the
          // adapters.
          _tmp = _stmt.getLong(_columnIndexOfManaged).toInt()
          _tmpManaged = _tmp != 0
          _item = PlaylistEntity(_tmpId,_tmpName,_tmpType,_tmpUrl,_tmpEpgUrl,_tmpDetectedEpgUrl,_tmpUsername,_tmpPassword,_tmpXtreamOutput,_tmpLastUpdated,_tmpEpgUpdated,_tmpChannelCount,_tmpVodUpdated,_tmpManaged)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or the enum
        // conversion throws.
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same query and mapping as observeAll, but reads once and does not follow later
   * changes.
   */
  public override suspend fun getAll(): List<PlaylistEntity> {
    val _sql: String = "SELECT * FROM playlists ORDER BY id"
    // true, false selects a read-only connection with no transaction, which is enough for a single
    // SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfEpgUrl: Int = getColumnIndexOrThrow(_stmt, "epgUrl")
        val _columnIndexOfDetectedEpgUrl: Int = getColumnIndexOrThrow(_stmt, "detectedEpgUrl")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfPassword: Int = getColumnIndexOrThrow(_stmt, "password")
        val _columnIndexOfXtreamOutput: Int = getColumnIndexOrThrow(_stmt, "xtreamOutput")
        val _columnIndexOfLastUpdated: Int = getColumnIndexOrThrow(_stmt, "lastUpdated")
        val _columnIndexOfEpgUpdated: Int = getColumnIndexOrThrow(_stmt, "epgUpdated")
        val _columnIndexOfChannelCount: Int = getColumnIndexOrThrow(_stmt, "channelCount")
        val _columnIndexOfVodUpdated: Int = getColumnIndexOrThrow(_stmt, "vodUpdated")
        val _columnIndexOfManaged: Int = getColumnIndexOrThrow(_stmt, "managed")
        val _result: MutableList<PlaylistEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PlaylistEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpType: PlaylistType
          _tmpType = __PlaylistType_stringToEnum(_stmt.getText(_columnIndexOfType))
          val _tmpUrl: String
          _tmpUrl = _stmt.getText(_columnIndexOfUrl)
          val _tmpEpgUrl: String?
          if (_stmt.isNull(_columnIndexOfEpgUrl)) {
            _tmpEpgUrl = null
          } else {
            _tmpEpgUrl = _stmt.getText(_columnIndexOfEpgUrl)
          }
          val _tmpDetectedEpgUrl: String?
          if (_stmt.isNull(_columnIndexOfDetectedEpgUrl)) {
            _tmpDetectedEpgUrl = null
          } else {
            _tmpDetectedEpgUrl = _stmt.getText(_columnIndexOfDetectedEpgUrl)
          }
          val _tmpUsername: String?
          if (_stmt.isNull(_columnIndexOfUsername)) {
            _tmpUsername = null
          } else {
            _tmpUsername = _stmt.getText(_columnIndexOfUsername)
          }
          val _tmpPassword: String?
          if (_stmt.isNull(_columnIndexOfPassword)) {
            _tmpPassword = null
          } else {
            _tmpPassword = _stmt.getText(_columnIndexOfPassword)
          }
          val _tmpXtreamOutput: String
          _tmpXtreamOutput = _stmt.getText(_columnIndexOfXtreamOutput)
          val _tmpLastUpdated: Long
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated)
          val _tmpEpgUpdated: Long
          _tmpEpgUpdated = _stmt.getLong(_columnIndexOfEpgUpdated)
          val _tmpChannelCount: Int
          _tmpChannelCount = _stmt.getLong(_columnIndexOfChannelCount).toInt()
          val _tmpVodUpdated: Long
          _tmpVodUpdated = _stmt.getLong(_columnIndexOfVodUpdated)
          val _tmpManaged: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfManaged).toInt()
          _tmpManaged = _tmp != 0
          _item = PlaylistEntity(_tmpId,_tmpName,_tmpType,_tmpUrl,_tmpEpgUrl,_tmpDetectedEpgUrl,_tmpUsername,_tmpPassword,_tmpXtreamOutput,_tmpLastUpdated,_tmpEpgUpdated,_tmpChannelCount,_tmpVodUpdated,_tmpManaged)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun `get`(id: Long): PlaylistEntity? {
    val _sql: String = "SELECT * FROM playlists WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The id is the only argument, and SQLite placeholder indexes start at 1.
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfEpgUrl: Int = getColumnIndexOrThrow(_stmt, "epgUrl")
        val _columnIndexOfDetectedEpgUrl: Int = getColumnIndexOrThrow(_stmt, "detectedEpgUrl")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfPassword: Int = getColumnIndexOrThrow(_stmt, "password")
        val _columnIndexOfXtreamOutput: Int = getColumnIndexOrThrow(_stmt, "xtreamOutput")
        val _columnIndexOfLastUpdated: Int = getColumnIndexOrThrow(_stmt, "lastUpdated")
        val _columnIndexOfEpgUpdated: Int = getColumnIndexOrThrow(_stmt, "epgUpdated")
        val _columnIndexOfChannelCount: Int = getColumnIndexOrThrow(_stmt, "channelCount")
        val _columnIndexOfVodUpdated: Int = getColumnIndexOrThrow(_stmt, "vodUpdated")
        val _columnIndexOfManaged: Int = getColumnIndexOrThrow(_stmt, "managed")
        val _result: PlaylistEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpType: PlaylistType
          _tmpType = __PlaylistType_stringToEnum(_stmt.getText(_columnIndexOfType))
          val _tmpUrl: String
          _tmpUrl = _stmt.getText(_columnIndexOfUrl)
          val _tmpEpgUrl: String?
          if (_stmt.isNull(_columnIndexOfEpgUrl)) {
            _tmpEpgUrl = null
          } else {
            _tmpEpgUrl = _stmt.getText(_columnIndexOfEpgUrl)
          }
          val _tmpDetectedEpgUrl: String?
          if (_stmt.isNull(_columnIndexOfDetectedEpgUrl)) {
            _tmpDetectedEpgUrl = null
          } else {
            _tmpDetectedEpgUrl = _stmt.getText(_columnIndexOfDetectedEpgUrl)
          }
          val _tmpUsername: String?
          if (_stmt.isNull(_columnIndexOfUsername)) {
            _tmpUsername = null
          } else {
            _tmpUsername = _stmt.getText(_columnIndexOfUsername)
          }
          val _tmpPassword: String?
          if (_stmt.isNull(_columnIndexOfPassword)) {
            _tmpPassword = null
          } else {
            _tmpPassword = _stmt.getText(_columnIndexOfPassword)
          }
          val _tmpXtreamOutput: String
          _tmpXtreamOutput = _stmt.getText(_columnIndexOfXtreamOutput)
          val _tmpLastUpdated: Long
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated)
          val _tmpEpgUpdated: Long
          _tmpEpgUpdated = _stmt.getLong(_columnIndexOfEpgUpdated)
          val _tmpChannelCount: Int
          _tmpChannelCount = _stmt.getLong(_columnIndexOfChannelCount).toInt()
          val _tmpVodUpdated: Long
          _tmpVodUpdated = _stmt.getLong(_columnIndexOfVodUpdated)
          val _tmpManaged: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfManaged).toInt()
          _tmpManaged = _tmp != 0
          _result = PlaylistEntity(_tmpId,_tmpName,_tmpType,_tmpUrl,_tmpEpgUrl,_tmpDetectedEpgUrl,_tmpUsername,_tmpPassword,_tmpXtreamOutput,_tmpLastUpdated,_tmpEpgUpdated,_tmpChannelCount,_tmpVodUpdated,_tmpManaged)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * COUNT(*) yields exactly one row, so the else branch's 0 only covers a step that returns no
   * row; an empty table still comes back as 0 through the first branch.
   */
  public override suspend fun count(): Int {
    val _sql: String = "SELECT COUNT(*) FROM playlists"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // Column 0 is the COUNT(*) value, read as Long and narrowed to Int.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns null when no playlist has managed stored as 1; otherwise it returns the first matching
   * row that SQLite steps to.
   */
  public override suspend fun getManaged(): PlaylistEntity? {
    val _sql: String = "SELECT * FROM playlists WHERE managed = 1 LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfEpgUrl: Int = getColumnIndexOrThrow(_stmt, "epgUrl")
        val _columnIndexOfDetectedEpgUrl: Int = getColumnIndexOrThrow(_stmt, "detectedEpgUrl")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfPassword: Int = getColumnIndexOrThrow(_stmt, "password")
        val _columnIndexOfXtreamOutput: Int = getColumnIndexOrThrow(_stmt, "xtreamOutput")
        val _columnIndexOfLastUpdated: Int = getColumnIndexOrThrow(_stmt, "lastUpdated")
        val _columnIndexOfEpgUpdated: Int = getColumnIndexOrThrow(_stmt, "epgUpdated")
        val _columnIndexOfChannelCount: Int = getColumnIndexOrThrow(_stmt, "channelCount")
        val _columnIndexOfVodUpdated: Int = getColumnIndexOrThrow(_stmt, "vodUpdated")
        val _columnIndexOfManaged: Int = getColumnIndexOrThrow(_stmt, "managed")
        val _result: PlaylistEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpType: PlaylistType
          _tmpType = __PlaylistType_stringToEnum(_stmt.getText(_columnIndexOfType))
          val _tmpUrl: String
          _tmpUrl = _stmt.getText(_columnIndexOfUrl)
          val _tmpEpgUrl: String?
          if (_stmt.isNull(_columnIndexOfEpgUrl)) {
            _tmpEpgUrl = null
          } else {
            _tmpEpgUrl = _stmt.getText(_columnIndexOfEpgUrl)
          }
          val _tmpDetectedEpgUrl: String?
          if (_stmt.isNull(_columnIndexOfDetectedEpgUrl)) {
            _tmpDetectedEpgUrl = null
          } else {
            _tmpDetectedEpgUrl = _stmt.getText(_columnIndexOfDetectedEpgUrl)
          }
          val _tmpUsername: String?
          if (_stmt.isNull(_columnIndexOfUsername)) {
            _tmpUsername = null
          } else {
            _tmpUsername = _stmt.getText(_columnIndexOfUsername)
          }
          val _tmpPassword: String?
          if (_stmt.isNull(_columnIndexOfPassword)) {
            _tmpPassword = null
          } else {
            _tmpPassword = _stmt.getText(_columnIndexOfPassword)
          }
          val _tmpXtreamOutput: String
          _tmpXtreamOutput = _stmt.getText(_columnIndexOfXtreamOutput)
          val _tmpLastUpdated: Long
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated)
          val _tmpEpgUpdated: Long
          _tmpEpgUpdated = _stmt.getLong(_columnIndexOfEpgUpdated)
          val _tmpChannelCount: Int
          _tmpChannelCount = _stmt.getLong(_columnIndexOfChannelCount).toInt()
          val _tmpVodUpdated: Long
          _tmpVodUpdated = _stmt.getLong(_columnIndexOfVodUpdated)
          val _tmpManaged: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfManaged).toInt()
          _tmpManaged = _tmp != 0
          _result = PlaylistEntity(_tmpId,_tmpName,_tmpType,_tmpUrl,_tmpEpgUrl,_tmpDetectedEpgUrl,_tmpUsername,_tmpPassword,_tmpXtreamOutput,_tmpLastUpdated,_tmpEpgUpdated,_tmpChannelCount,_tmpVodUpdated,_tmpManaged)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Only epgUpdated changes, and detectedEpgUrl keeps its stored value. An id with no row updates
   * nothing.
   */
  public override suspend fun markEpgSuccess(id: Long, at: Long) {
    val _sql: String = "UPDATE playlists SET epgUpdated = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Arguments follow placeholder order: the time first, then the id of the WHERE clause.
        _stmt.bindLong(_argIndex, at)
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * For example, with a stored detectedEpgUrl of A, calling with null keeps A and calling with B
   * stores B. epgUpdated is set to at in both cases.
   */
  public override suspend fun markEpgResult(
    id: Long,
    at: Long,
    detectedEpgUrl: String?,
  ) {
    val _sql: String =
        "UPDATE playlists SET epgUpdated = ?, detectedEpgUrl = COALESCE(?, detectedEpgUrl) WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, at)
        _argIndex = 2
        // A null argument binds SQL NULL, and COALESCE then falls back to the current column
        // value.
        if (detectedEpgUrl == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, detectedEpgUrl)
        }
        _argIndex = 3
        // The id is the third placeholder, after the time and the URL, matching their order in the
        // SQL.
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  // PlaylistType is stored as its constant's name.
  private fun __PlaylistType_enumToString(_value: PlaylistType): String = when (_value) {
    // These strings must match those in the reverse helper exactly. Renaming a constant leaves
    // rows already stored under the old name unreadable.
    PlaylistType.M3U_URL -> "M3U_URL"
    PlaylistType.M3U_FILE -> "M3U_FILE"
    PlaylistType.XTREAM -> "XTREAM"
  }

  /**
   * Any text other than the three names throws IllegalArgumentException. A single bad type value
   * therefore fails every query that reads that row, including each emission of observeAll.
   */
  private fun __PlaylistType_stringToEnum(_value: String): PlaylistType = when (_value) {
    "M3U_URL" -> PlaylistType.M3U_URL
    "M3U_FILE" -> PlaylistType.M3U_FILE
    "XTREAM" -> PlaylistType.XTREAM
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  public companion object {
    /**
     * Empty because the enum and boolean columns are converted inline by this class.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
