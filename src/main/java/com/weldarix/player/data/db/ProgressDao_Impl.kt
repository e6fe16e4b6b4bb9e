/*
 * Stores and reads watch-progress rows in the watch_progress table, addressed by their key column.
 * Writes go through upsert, which replaces any row of the same key, and through two deletes, by
 * key or by vodKey; each runs in a transaction. get reads one row once on a read-only connection.
 * The three observe methods return Flows that re-run their query whenever watch_progress is
 * written. All reads map columns to WatchProgressEntity by name and close their statement in a
 * finally block.
 */
package com.weldarix.player.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Apart from the database, the only state is the insert adapter, which is built once and serves
 * every upsert call.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class ProgressDao_Impl(
  __db: RoomDatabase,
) : ProgressDao {
  /**
   * Source of connections for every call and of the change tracking that drives the observe flows.
   */
  private val __db: RoomDatabase

  /**
   * Backs upsert alone; although it is an insert adapter, it writes with OR REPLACE, so a clash
   * with a stored row's key replaces that row instead of throwing.
   */
  private val __insertAdapterOfWatchProgressEntity: EntityInsertAdapter<WatchProgressEntity>
  init {
    this.__db = __db
    // OR REPLACE swaps the stored row of the same key for the new one.
    this.__insertAdapterOfWatchProgressEntity = object :
        EntityInsertAdapter<WatchProgressEntity>() {
      // Columns bind in this order at indexes 1 to 8, and kind is stored as an integer.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `watch_progress` (`key`,`vodKey`,`kind`,`episodeId`,`subtitle`,`positionMs`,`durationMs`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?)"

      // episodeId and subtitle are the nullable columns and get explicit NULLs; the three Long
      // columns are written exactly as given.
      protected override fun bind(statement: SQLiteStatement, entity: WatchProgressEntity) {
        statement.bindText(1, entity.key)
        statement.bindText(2, entity.vodKey)
        statement.bindLong(3, entity.kind.toLong())
        val _tmpEpisodeId: String? = entity.episodeId
        if (_tmpEpisodeId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpEpisodeId)
        }
        val _tmpSubtitle: String? = entity.subtitle
        if (_tmpSubtitle == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpSubtitle)
        }
        statement.bindLong(6, entity.positionMs)
        statement.bindLong(7, entity.durationMs)
        statement.bindLong(8, entity.updatedAt)
      }
    }
  }

  /**
   * Replacement is whole-row: every column comes from the argument, so a field the caller leaves
   * at its default overwrites the stored value rather than keeping it.
   */
  public override suspend fun upsert(progress: WatchProgressEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfWatchProgressEntity.insert(_connection, progress)
  }

  /**
   * Looks up one row by key and returns null when none matches; only the first row stepped is
   * read.
   */
  public override suspend fun `get`(key: String): WatchProgressEntity? {
    val _sql: String = "SELECT * FROM watch_progress WHERE `key` = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, key)
        // Position lookups run before the step, so a missing column throws even when no row
        // matches the key.
        val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
        val _columnIndexOfVodKey: Int = getColumnIndexOrThrow(_stmt, "vodKey")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episodeId")
        val _columnIndexOfSubtitle: Int = getColumnIndexOrThrow(_stmt, "subtitle")
        val _columnIndexOfPositionMs: Int = getColumnIndexOrThrow(_stmt, "positionMs")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: WatchProgressEntity?
        if (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfKey)
          val _tmpVodKey: String
          _tmpVodKey = _stmt.getText(_columnIndexOfVodKey)
          val _tmpKind: Int
          // kind is stored as Long and narrowed back to Int, the type it was written from.
          _tmpKind = _stmt.getLong(_columnIndexOfKind).toInt()
          val _tmpEpisodeId: String?
          if (_stmt.isNull(_columnIndexOfEpisodeId)) {
            _tmpEpisodeId = null
          } else {
            _tmpEpisodeId = _stmt.getText(_columnIndexOfEpisodeId)
          }
          val _tmpSubtitle: String?
          if (_stmt.isNull(_columnIndexOfSubtitle)) {
            _tmpSubtitle = null
          } else {
            _tmpSubtitle = _stmt.getText(_columnIndexOfSubtitle)
          }
          val _tmpPositionMs: Long
          _tmpPositionMs = _stmt.getLong(_columnIndexOfPositionMs)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = WatchProgressEntity(_tmpKey,_tmpVodKey,_tmpKind,_tmpEpisodeId,_tmpSubtitle,_tmpPositionMs,_tmpDurationMs,_tmpUpdatedAt)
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
   * Emits at most the 200 most recently updated rows of one kind, newest first. kind is bound
   * once, so a new kind needs a new flow, and a write of any kind re-runs this query.
   */
  public override fun observeRecent(kind: Int): Flow<List<WatchProgressEntity>> {
    val _sql: String = "SELECT * FROM watch_progress WHERE kind = ? ORDER BY updatedAt DESC LIMIT 200"
    // Watches watch_progress; each write to it, including those by upsert, delete and
    // deleteForVod, re-runs this block and emits a new list.
    return createFlow(__db, false, arrayOf("watch_progress")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, kind.toLong())
        val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
        val _columnIndexOfVodKey: Int = getColumnIndexOrThrow(_stmt, "vodKey")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episodeId")
        val _columnIndexOfSubtitle: Int = getColumnIndexOrThrow(_stmt, "subtitle")
        val _columnIndexOfPositionMs: Int = getColumnIndexOrThrow(_stmt, "positionMs")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<WatchProgressEntity> = mutableListOf()
        // Each step yields one row, and the 200 cap in the SQL bounds how many entities this loop
        // builds.
        while (_stmt.step()) {
          val _item: WatchProgressEntity
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfKey)
          val _tmpVodKey: String
          _tmpVodKey = _stmt.getText(_columnIndexOfVodKey)
          val _tmpKind: Int
          _tmpKind = _stmt.getLong(_columnIndexOfKind).toInt()
          val _tmpEpisodeId: String?
          if (_stmt.isNull(_columnIndexOfEpisodeId)) {
            _tmpEpisodeId = null
          } else {
            _tmpEpisodeId = _stmt.getText(_columnIndexOfEpisodeId)
          }
          val _tmpSubtitle: String?
          if (_stmt.isNull(_columnIndexOfSubtitle)) {
            _tmpSubtitle = null
          } else {
            _tmpSubtitle = _stmt.getText(_columnIndexOfSubtitle)
          }
          val _tmpPositionMs: Long
          _tmpPositionMs = _stmt.getLong(_columnIndexOfPositionMs)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = WatchProgressEntity(_tmpKey,_tmpVodKey,_tmpKind,_tmpEpisodeId,_tmpSubtitle,_tmpPositionMs,_tmpDurationMs,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally runs on every re-run of the flow, on success and on failure alike.
        _stmt.close()
      }
    }
  }

  /**
   * Same ordering and 200-row cap as observeRecent but across every kind, so many recent rows of
   * one kind can push the others out of the list.
   */
  public override fun observeAllRecent(): Flow<List<WatchProgressEntity>> {
    val _sql: String = "SELECT * FROM watch_progress ORDER BY updatedAt DESC LIMIT 200"
    return createFlow(__db, false, arrayOf("watch_progress")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
        val _columnIndexOfVodKey: Int = getColumnIndexOrThrow(_stmt, "vodKey")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episodeId")
        val _columnIndexOfSubtitle: Int = getColumnIndexOrThrow(_stmt, "subtitle")
        val _columnIndexOfPositionMs: Int = getColumnIndexOrThrow(_stmt, "positionMs")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<WatchProgressEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: WatchProgressEntity
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfKey)
          val _tmpVodKey: String
          _tmpVodKey = _stmt.getText(_columnIndexOfVodKey)
          val _tmpKind: Int
          _tmpKind = _stmt.getLong(_columnIndexOfKind).toInt()
          val _tmpEpisodeId: String?
          if (_stmt.isNull(_columnIndexOfEpisodeId)) {
            _tmpEpisodeId = null
          } else {
            _tmpEpisodeId = _stmt.getText(_columnIndexOfEpisodeId)
          }
          val _tmpSubtitle: String?
          if (_stmt.isNull(_columnIndexOfSubtitle)) {
            _tmpSubtitle = null
          } else {
            _tmpSubtitle = _stmt.getText(_columnIndexOfSubtitle)
          }
          val _tmpPositionMs: Long
          _tmpPositionMs = _stmt.getLong(_columnIndexOfPositionMs)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = WatchProgressEntity(_tmpKey,_tmpVodKey,_tmpKind,_tmpEpisodeId,_tmpSubtitle,_tmpPositionMs,_tmpDurationMs,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits every row for one vodKey, with no cap and no ORDER BY, so the order is whatever SQLite
   * returns; callers that need an order must sort.
   */
  public override fun observeForVod(vodKey: String): Flow<List<WatchProgressEntity>> {
    val _sql: String = "SELECT * FROM watch_progress WHERE vodKey = ?"
    return createFlow(__db, false, arrayOf("watch_progress")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, vodKey)
        val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
        val _columnIndexOfVodKey: Int = getColumnIndexOrThrow(_stmt, "vodKey")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episodeId")
        val _columnIndexOfSubtitle: Int = getColumnIndexOrThrow(_stmt, "subtitle")
        val _columnIndexOfPositionMs: Int = getColumnIndexOrThrow(_stmt, "positionMs")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<WatchProgressEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: WatchProgressEntity
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfKey)
          val _tmpVodKey: String
          _tmpVodKey = _stmt.getText(_columnIndexOfVodKey)
          val _tmpKind: Int
          _tmpKind = _stmt.getLong(_columnIndexOfKind).toInt()
          val _tmpEpisodeId: String?
          if (_stmt.isNull(_columnIndexOfEpisodeId)) {
            _tmpEpisodeId = null
          } else {
            _tmpEpisodeId = _stmt.getText(_columnIndexOfEpisodeId)
          }
          val _tmpSubtitle: String?
          if (_stmt.isNull(_columnIndexOfSubtitle)) {
            _tmpSubtitle = null
          } else {
            _tmpSubtitle = _stmt.getText(_columnIndexOfSubtitle)
          }
          val _tmpPositionMs: Long
          _tmpPositionMs = _stmt.getLong(_columnIndexOfPositionMs)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = WatchProgressEntity(_tmpKey,_tmpVodKey,_tmpKind,_tmpEpisodeId,_tmpSubtitle,_tmpPositionMs,_tmpDurationMs,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the row with this key, if any; a missing key changes nothing and is not reported.
   */
  public override suspend fun delete(key: String) {
    val _sql: String = "DELETE FROM watch_progress WHERE `key` = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, key)
        // The DELETE completes in this one step; its boolean result is not used.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row that shares vodKey, however many keys they have, in one statement inside a
   * transaction.
   */
  public override suspend fun deleteForVod(vodKey: String) {
    val _sql: String = "DELETE FROM watch_progress WHERE vodKey = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, vodKey)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empty because each field maps directly to a Long or text column.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
