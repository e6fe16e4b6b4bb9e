/*
 * Stores and reads TV guide programmes in the programs table through Room's SQLite statement API.
 * Writes go through two adapters built once in init: a plain batch insert, and an upsert that
 * falls back to an UPDATE on id. The delete methods run their own statements, and every write runs
 * in a transaction. One-shot reads run read-only outside a transaction, while the Flow reads
 * re-run their query each time the programs table is written. Every read finds column positions by
 * name, steps the statement into ProgramEntity objects and closes it in a finally block.
 */
package com.weldarix.player.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * The database from the constructor is the only shared state; both adapters are built once in init
 * and reused by every insertAll and upsertAll call.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class ProgramDao_Impl(
  __db: RoomDatabase,
) : ProgramDao {
  /**
   * Passed to performSuspending and createFlow by every method; it supplies the connection and the
   * table-change tracking that the Flow reads listen on.
   */
  private val __db: RoomDatabase

  /**
   * Used only by insertAll; INSERT OR ABORT makes a clash on any unique column throw rather than
   * skip or replace the row.
   */
  private val __insertAdapterOfProgramEntity: EntityInsertAdapter<ProgramEntity>

  /**
   * Used only by upsertAll; it pairs a plain INSERT with an UPDATE keyed on id, tried in that
   * order for each entity.
   */
  private val __upsertAdapterOfProgramEntity: EntityUpsertAdapter<ProgramEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfProgramEntity = object : EntityInsertAdapter<ProgramEntity>() {
      // nullif(?, 0) turns a bound id of 0 into NULL, so a programme not yet stored reaches SQLite
      // without an id of its own; any other id is written as given. The column order here fixes
      // the bind indexes 1 to 7 below.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `programs` (`id`,`playlistId`,`channelKey`,`start`,`end`,`title`,`description`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

      // Binds in the column order of the query; description is the only nullable column and gets
      // an explicit NULL instead of text.
      protected override fun bind(statement: SQLiteStatement, entity: ProgramEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.playlistId)
        statement.bindText(3, entity.channelKey)
        statement.bindLong(4, entity.start)
        statement.bindLong(5, entity.end)
        statement.bindText(6, entity.title)
        val _tmpDescription: String? = entity.description
        if (_tmpDescription == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpDescription)
        }
      }
    }
    // Programmes carry an id of 0 until stored, so the insert half assigns new ids; the update
    // half rewrites a row whose id is already taken.
    this.__upsertAdapterOfProgramEntity = EntityUpsertAdapter<ProgramEntity>(
        object : EntityInsertAdapter<ProgramEntity>() {
          // Same column list and nullif(?, 0) rule as the plain insert; with default conflict
          // handling a clash still throws, and that is the signal the upsert adapter uses to
          // switch to the UPDATE.
          protected override fun createQuery(): String =
              "INSERT INTO `programs` (`id`,`playlistId`,`channelKey`,`start`,`end`,`title`,`description`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

          protected override fun bind(statement: SQLiteStatement, entity: ProgramEntity) {
            statement.bindLong(1, entity.id)
            statement.bindLong(2, entity.playlistId)
            statement.bindText(3, entity.channelKey)
            statement.bindLong(4, entity.start)
            statement.bindLong(5, entity.end)
            statement.bindText(6, entity.title)
            val _tmpDescription: String? = entity.description
            if (_tmpDescription == null) {
              statement.bindNull(7)
            } else {
              statement.bindText(7, _tmpDescription)
            }
          }
        },
        object : EntityDeleteOrUpdateAdapter<ProgramEntity>() {
          // Sets every column, id included, and finds the row by the same id bound again at index
          // 8, so the row keeps its id; an entity whose id matches no row updates nothing.
          protected override fun createQuery(): String =
              "UPDATE `programs` SET `id` = ?,`playlistId` = ?,`channelKey` = ?,`start` = ?,`end` = ?,`title` = ?,`description` = ? WHERE `id` = ?"

          protected override fun bind(statement: SQLiteStatement, entity: ProgramEntity) {
            statement.bindLong(1, entity.id)
            statement.bindLong(2, entity.playlistId)
            statement.bindText(3, entity.channelKey)
            statement.bindLong(4, entity.start)
            statement.bindLong(5, entity.end)
            statement.bindText(6, entity.title)
            val _tmpDescription: String? = entity.description
            if (_tmpDescription == null) {
              statement.bindNull(7)
            } else {
              statement.bindText(7, _tmpDescription)
            }
            // Same value as index 1, so the WHERE clause and the SET agree on the id.
            statement.bindLong(8, entity.id)
          }
        },
    )
  }

  /**
   * Writes the whole list in one transaction; if one row aborts, the exception leaves the
   * transaction unfinished, so none of the list is kept. An empty list stores no row.
   */
  public override suspend fun insertAll(programs: List<ProgramEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfProgramEntity.insert(_connection, programs)
  }

  /**
   * Each entity is tried as an insert first and is rewritten by the UPDATE on id only when that
   * insert hits a unique-key clash; the list shares one transaction, so any other error undoes all
   * of it.
   */
  public override suspend fun upsertAll(programs: List<ProgramEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfProgramEntity.upsert(_connection, programs)
  }

  /**
   * Emits the programmes whose span covers now, across all playlists and channels. The span is
   * half-open: with start 100 and end 200, now = 100 matches and now = 200 does not, so a
   * programme ending exactly when the next one starts never appears beside it. now is bound once,
   * so the flow re-emits when the table is written, not as the clock moves; a new time needs a new
   * flow.
   */
  public override fun observeCurrent(now: Long): Flow<List<ProgramEntity>> {
    val _sql: String = "SELECT * FROM programs WHERE start <= ? AND `end` > ?"
    // arrayOf("programs") is the watched table; any write to it re-runs this block and emits a
    // fresh list. false means the query runs outside a transaction.
    return createFlow(__db, false, arrayOf("programs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        _argIndex = 2
        _stmt.bindLong(_argIndex, now)
        // Column positions are resolved by name once before the loop, so the mapping does not
        // depend on the order SELECT * returns; a missing column throws here.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPlaylistId: Int = getColumnIndexOrThrow(_stmt, "playlistId")
        val _columnIndexOfChannelKey: Int = getColumnIndexOrThrow(_stmt, "channelKey")
        val _columnIndexOfStart: Int = getColumnIndexOrThrow(_stmt, "start")
        val _columnIndexOfEnd: Int = getColumnIndexOrThrow(_stmt, "end")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _result: MutableList<ProgramEntity> = mutableListOf()
        // Row order is whatever SQLite returns, since the query has no ORDER BY.
        while (_stmt.step()) {
          val _item: ProgramEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpPlaylistId: Long
          _tmpPlaylistId = _stmt.getLong(_columnIndexOfPlaylistId)
          val _tmpChannelKey: String
          _tmpChannelKey = _stmt.getText(_columnIndexOfChannelKey)
          val _tmpStart: Long
          _tmpStart = _stmt.getLong(_columnIndexOfStart)
          val _tmpEnd: Long
          _tmpEnd = _stmt.getLong(_columnIndexOfEnd)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          // isNull is checked first so that a NULL description becomes Kotlin null rather than
          // going through getText.
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          _item = ProgramEntity(_tmpId,_tmpPlaylistId,_tmpChannelKey,_tmpStart,_tmpEnd,_tmpTitle,_tmpDescription)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally frees the statement even when binding or mapping throws, so no re-run
        // of the flow leaves a statement open.
        _stmt.close()
      }
    }
  }

  /**
   * Same filter and mapping as observeCurrent: rows with start <= now < end across every playlist,
   * unordered, re-emitted on each write to programs, with now fixed at call time.
   */
  public override fun observeAiringAt(now: Long): Flow<List<ProgramEntity>> {
    val _sql: String = "SELECT * FROM programs WHERE start <= ? AND `end` > ?"
    return createFlow(__db, false, arrayOf("programs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        _argIndex = 2
        _stmt.bindLong(_argIndex, now)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPlaylistId: Int = getColumnIndexOrThrow(_stmt, "playlistId")
        val _columnIndexOfChannelKey: Int = getColumnIndexOrThrow(_stmt, "channelKey")
        val _columnIndexOfStart: Int = getColumnIndexOrThrow(_stmt, "start")
        val _columnIndexOfEnd: Int = getColumnIndexOrThrow(_stmt, "end")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _result: MutableList<ProgramEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProgramEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpPlaylistId: Long
          _tmpPlaylistId = _stmt.getLong(_columnIndexOfPlaylistId)
          val _tmpChannelKey: String
          _tmpChannelKey = _stmt.getText(_columnIndexOfChannelKey)
          val _tmpStart: Long
          _tmpStart = _stmt.getLong(_columnIndexOfStart)
          val _tmpEnd: Long
          _tmpEnd = _stmt.getLong(_columnIndexOfEnd)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          _item = ProgramEntity(_tmpId,_tmpPlaylistId,_tmpChannelKey,_tmpStart,_tmpEnd,_tmpTitle,_tmpDescription)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns up to limit programmes of one channel in one playlist that have not yet ended,
   * earliest start first. end > now keeps the one on air: with now = 150, a programme 100–200
   * comes first, then 200–300. A limit of 0 gives an empty list, and SQLite reads a negative LIMIT
   * as no bound.
   */
  public override suspend fun upcoming(
    playlistId: Long,
    key: String,
    now: Long,
    limit: Int,
  ): List<ProgramEntity> {
    val _sql: String = "SELECT * FROM programs WHERE playlistId = ? AND channelKey = ? AND `end` > ? ORDER BY start LIMIT ?"
    // true, false means a read-only connection and no transaction; the query runs once per call.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, playlistId)
        _argIndex = 2
        _stmt.bindText(_argIndex, key)
        _argIndex = 3
        _stmt.bindLong(_argIndex, now)
        _argIndex = 4
        // limit is widened to Long because LIMIT is bound like any other integer parameter.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPlaylistId: Int = getColumnIndexOrThrow(_stmt, "playlistId")
        val _columnIndexOfChannelKey: Int = getColumnIndexOrThrow(_stmt, "channelKey")
        val _columnIndexOfStart: Int = getColumnIndexOrThrow(_stmt, "start")
        val _columnIndexOfEnd: Int = getColumnIndexOrThrow(_stmt, "end")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _result: MutableList<ProgramEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProgramEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpPlaylistId: Long
          _tmpPlaylistId = _stmt.getLong(_columnIndexOfPlaylistId)
          val _tmpChannelKey: String
          _tmpChannelKey = _stmt.getText(_columnIndexOfChannelKey)
          val _tmpStart: Long
          _tmpStart = _stmt.getLong(_columnIndexOfStart)
          val _tmpEnd: Long
          _tmpEnd = _stmt.getLong(_columnIndexOfEnd)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          _item = ProgramEntity(_tmpId,_tmpPlaylistId,_tmpChannelKey,_tmpStart,_tmpEnd,_tmpTitle,_tmpDescription)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same filter and order as upcoming, with the limit fixed at 2. If something is on air, the list
   * holds that programme and then the next one; if nothing is, both entries are future programmes,
   * so callers must compare start with now rather than assume index 0 is current. An empty list
   * means nothing is left on this channel.
   */
  public override suspend fun nowNext(
    playlistId: Long,
    key: String,
    now: Long,
  ): List<ProgramEntity> {
    val _sql: String = "SELECT * FROM programs WHERE playlistId = ? AND channelKey = ? AND `end` > ? ORDER BY start LIMIT 2"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, playlistId)
        _argIndex = 2
        _stmt.bindText(_argIndex, key)
        _argIndex = 3
        _stmt.bindLong(_argIndex, now)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPlaylistId: Int = getColumnIndexOrThrow(_stmt, "playlistId")
        val _columnIndexOfChannelKey: Int = getColumnIndexOrThrow(_stmt, "channelKey")
        val _columnIndexOfStart: Int = getColumnIndexOrThrow(_stmt, "start")
        val _columnIndexOfEnd: Int = getColumnIndexOrThrow(_stmt, "end")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _result: MutableList<ProgramEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProgramEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpPlaylistId: Long
          _tmpPlaylistId = _stmt.getLong(_columnIndexOfPlaylistId)
          val _tmpChannelKey: String
          _tmpChannelKey = _stmt.getText(_columnIndexOfChannelKey)
          val _tmpStart: Long
          _tmpStart = _stmt.getLong(_columnIndexOfStart)
          val _tmpEnd: Long
          _tmpEnd = _stmt.getLong(_columnIndexOfEnd)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          _item = ProgramEntity(_tmpId,_tmpPlaylistId,_tmpChannelKey,_tmpStart,_tmpEnd,_tmpTitle,_tmpDescription)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns programmes of the given channels in one playlist that overlap the window from..to,
   * sorted by channel and then by start. The test end > from AND start < to keeps a programme that
   * began before from or runs past to. It drops one that ends exactly at from or starts exactly at
   * to.
   */
  public override suspend fun inRange(
    playlistId: Long,
    keys: List<String>,
    from: Long,
    to: Long,
  ): List<ProgramEntity> {
    // The SQL is built on each call because the IN list needs one ? per key.
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM programs WHERE playlistId = ? AND channelKey IN (")
    val _inputSize: Int = keys.size
    // Writes keys.size comma-separated ? marks. With no keys the list is empty, no channel can
    // match and the result is empty.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") AND `end` > ? AND start < ? ORDER BY channelKey, start")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, playlistId)
        _argIndex = 2
        // Each key is bound at the next index in list order; a duplicate key does not duplicate
        // rows, because IN only tests membership.
        for (_item: String in keys) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // Positions after the key list shift by its size: with 3 keys, playlistId is 1, the keys
        // are 2 to 4, from is 2 + 3 = 5 and to is 3 + 3 = 6.
        _argIndex = 2 + _inputSize
        _stmt.bindLong(_argIndex, from)
        _argIndex = 3 + _inputSize
        _stmt.bindLong(_argIndex, to)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPlaylistId: Int = getColumnIndexOrThrow(_stmt, "playlistId")
        val _columnIndexOfChannelKey: Int = getColumnIndexOrThrow(_stmt, "channelKey")
        val _columnIndexOfStart: Int = getColumnIndexOrThrow(_stmt, "start")
        val _columnIndexOfEnd: Int = getColumnIndexOrThrow(_stmt, "end")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _result: MutableList<ProgramEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProgramEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpPlaylistId: Long
          _tmpPlaylistId = _stmt.getLong(_columnIndexOfPlaylistId)
          val _tmpChannelKey: String
          _tmpChannelKey = _stmt.getText(_columnIndexOfChannelKey)
          val _tmpStart: Long
          _tmpStart = _stmt.getLong(_columnIndexOfStart)
          val _tmpEnd: Long
          _tmpEnd = _stmt.getLong(_columnIndexOfEnd)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          _item = ProgramEntity(_tmpId,_tmpPlaylistId,_tmpChannelKey,_tmpStart,_tmpEnd,_tmpTitle,_tmpDescription)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts rows across every playlist. COUNT(*) always yields one row, 0 for an empty table, so
   * the else branch is only a fallback; the value is read as Long and narrowed to Int.
   */
  public override suspend fun count(): Int {
    val _sql: String = "SELECT COUNT(*) FROM programs"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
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
   * Removes every programme of one playlist in a transaction; a playlist with no rows is not an
   * error, and the number removed is not returned.
   */
  public override suspend fun deleteForPlaylist(playlistId: Long) {
    val _sql: String = "DELETE FROM programs WHERE playlistId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, playlistId)
        // One step runs the whole DELETE; its boolean result is ignored because DELETE yields no
        // rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the highest stored id; COALESCE turns the NULL that MAX gives over an empty table into
   * 0.
   */
  public override suspend fun lastId(): Long {
    val _sql: String = "SELECT COALESCE(MAX(id), 0) FROM programs"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long
        if (_stmt.step()) {
          _result = _stmt.getLong(0)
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
   * Deletes one playlist's rows whose id is at most lastId and keeps its later ones; with lastId =
   * 40, ids up to 40 go. Given a value from lastId() taken before a batch of inserts, this clears
   * the rows stored before the batch, provided the new rows were given ids above the old maximum.
   */
  public override suspend fun deleteForPlaylistUpTo(playlistId: Long, lastId: Long) {
    val _sql: String = "DELETE FROM programs WHERE playlistId = ? AND id <= ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, playlistId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, lastId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The mirror of deleteForPlaylistUpTo: it removes the playlist's rows with id above lastId and
   * keeps those at or below it, so with lastId = 40, ids 41 and up go and 40 stays.
   */
  public override suspend fun deleteForPlaylistAfter(playlistId: Long, lastId: Long) {
    val _sql: String = "DELETE FROM programs WHERE playlistId = ? AND id > ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, playlistId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, lastId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes programmes of every playlist that ended strictly before before: with before = 1000,
   * end 999 goes and end 1000 stays. Returns how many rows were removed.
   */
  public override suspend fun purgeOlderThan(before: Long): Int {
    val _sql: String = "DELETE FROM programs WHERE `end` < ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, before)
        _stmt.step()
        // Reads the change count of the DELETE just stepped on this same connection; it must run
        // before any other write on that connection, or it would report that statement instead.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * No type converters are needed, as every column binds as Long, text or NULL.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
