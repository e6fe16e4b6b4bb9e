/*
 * Stores and reads recently watched channels through a RoomDatabase. The upsert adapter writes one
 * row per channel, the flow query streams the newest channel ids, and three delete statements
 * trim, clear or remove rows. Each write runs through performSuspending as a write inside a
 * transaction. Upsert alone never caps the table: only trim drops rows beyond the newest 20.
 */
package com.weldarix.player.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class RecentDao_Impl(
  __db: RoomDatabase,
) : RecentDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfRecentEntity: EntityUpsertAdapter<RecentEntity>
  init {
    this.__db = __db
    // The adapter inserts first and, on a primary-key conflict, runs the update instead. So
    // watching a channel again refreshes its watchedAt rather than failing.
    this.__upsertAdapterOfRecentEntity = EntityUpsertAdapter<RecentEntity>(
        object : EntityInsertAdapter<RecentEntity>() {
          protected override fun createQuery(): String =
              "INSERT INTO `recents` (`channelId`,`watchedAt`) VALUES (?,?)"

          protected override fun bind(statement: SQLiteStatement, entity: RecentEntity) {
            statement.bindLong(1, entity.channelId)
            statement.bindLong(2, entity.watchedAt)
          }
        },
        object : EntityDeleteOrUpdateAdapter<RecentEntity>() {
          protected override fun createQuery(): String =
              "UPDATE `recents` SET `channelId` = ?,`watchedAt` = ? WHERE `channelId` = ?"

          protected override fun bind(statement: SQLiteStatement, entity: RecentEntity) {
            statement.bindLong(1, entity.channelId)
            statement.bindLong(2, entity.watchedAt)
            // The WHERE value is the same channelId that is being set, so an update never moves a
            // row to another key.
            statement.bindLong(3, entity.channelId)
          }
        },
    )
  }

  public override suspend fun upsert(recent: RecentEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __upsertAdapterOfRecentEntity.upsert(_connection, recent)
  }

  public override fun observeRecentIds(): Flow<List<Long>> {
    // The rows come newest first. For example, with 25 rows only the 20 latest channel ids are
    // emitted.
    val _sql: String = "SELECT channelId FROM recents ORDER BY watchedAt DESC LIMIT 20"
    // The flow re-runs this query whenever the recents table is invalidated, and that includes
    // rows removed by the cascade from channels.
    return createFlow(__db, false, arrayOf("recents")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<Long> = mutableListOf()
        while (_stmt.step()) {
          val _item: Long
          _item = _stmt.getLong(0)
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed even if step or getLong throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun trim() {
    // The subquery uses the same ordering and limit as observeRecentIds, so the survivors match
    // the observed list. For example, with 23 rows the 3 oldest are deleted.
    val _sql: String =
        "DELETE FROM recents WHERE channelId NOT IN (SELECT channelId FROM recents ORDER BY watchedAt DESC LIMIT 20)"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clear() {
    val _sql: String = "DELETE FROM recents"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun delete(channelId: Long) {
    val _sql: String = "DELETE FROM recents WHERE channelId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SQLite bind indexes start at 1.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, channelId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No type converters are needed, because both columns are plain Long values.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
