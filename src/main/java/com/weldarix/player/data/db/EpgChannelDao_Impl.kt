/*
 * Backs EpgChannelDao with a Room database, reading and writing the epg_channels table. One insert
 * adapter is built in the constructor and reused by insertAll. The other methods each prepare
 * their own statement, bind the playlist id, step it and close it in a finally block. Writes ask
 * for a writable connection inside a transaction, and getForPlaylist asks for a read-only
 * connection without one.
 */
package com.weldarix.player.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class EpgChannelDao_Impl(
  __db: RoomDatabase,
) : EpgChannelDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfEpgChannelEntity: EntityInsertAdapter<EpgChannelEntity>
  init {
    this.__db = __db
    // OR IGNORE skips a row whose (playlistId, epgId, normalizedName) is already stored.
    this.__insertAdapterOfEpgChannelEntity = object : EntityInsertAdapter<EpgChannelEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `epg_channels` (`playlistId`,`epgId`,`normalizedName`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: EpgChannelEntity) {
        statement.bindLong(1, entity.playlistId)
        statement.bindText(2, entity.epgId)
        statement.bindText(3, entity.normalizedName)
      }
    }
  }

  /**
   * Every entity in the list goes through the same prepared adapter within one transaction. An
   * empty list writes nothing, and a row that collides on the composite key is skipped rather than
   * failing the call.
   */
  public override suspend fun insertAll(channels: List<EpgChannelEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfEpgChannelEntity.insert(_connection, channels)
  }

  /**
   * The delete and the insert of replaceAll run in one transaction; if either throws, the stored
   * records stay as they were.
   */
  public override suspend fun replaceAll(playlistId: Long, channels: List<EpgChannelEntity>): Unit =
      performInTransactionSuspending(__db) {
    // super here is the default replaceAll body declared on the EpgChannelDao interface; this
    // class only adds the surrounding transaction.
    super@EpgChannelDao_Impl.replaceAll(playlistId, channels)
  }

  public override suspend fun deleteForPlaylist(playlistId: Long) {
    val _sql: String = "DELETE FROM epg_channels WHERE playlistId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, playlistId)
        // Removes every row of the playlist; a playlist with no stored rows simply deletes
        // nothing.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getForPlaylist(playlistId: Long): List<EpgChannelEntity> {
    val _sql: String = "SELECT * FROM epg_channels WHERE playlistId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, playlistId)
        // Column positions are looked up by name once, before the loop, so the SELECT * column
        // order does not matter; a missing column throws.
        val _columnIndexOfPlaylistId: Int = getColumnIndexOrThrow(_stmt, "playlistId")
        val _columnIndexOfEpgId: Int = getColumnIndexOrThrow(_stmt, "epgId")
        val _columnIndexOfNormalizedName: Int = getColumnIndexOrThrow(_stmt, "normalizedName")
        val _result: MutableList<EpgChannelEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: EpgChannelEntity
          val _tmpPlaylistId: Long
          _tmpPlaylistId = _stmt.getLong(_columnIndexOfPlaylistId)
          val _tmpEpgId: String
          _tmpEpgId = _stmt.getText(_columnIndexOfEpgId)
          val _tmpNormalizedName: String
          _tmpNormalizedName = _stmt.getText(_columnIndexOfNormalizedName)
          _item = EpgChannelEntity(_tmpPlaylistId,_tmpEpgId,_tmpNormalizedName)
          _result.add(_item)
        }
        // A playlist with no rows gives an empty list, never null.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column is a Long or a String that binds directly.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
