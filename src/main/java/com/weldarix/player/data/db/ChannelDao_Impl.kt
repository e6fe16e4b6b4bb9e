/*
 * Maps ChannelEntity objects to and from rows of the channels table through a RoomDatabase. Writes
 * go either through one upsert adapter, which pairs an INSERT with an UPDATE keyed on id, or
 * through single UPDATE and DELETE statements. Reads prepare a SELECT *, look up each column by
 * name and rebuild entities row by row. Every query runs through performSuspending or createFlow
 * on the shared __db, with reads flagged read-only and writes wrapped in a transaction. Booleans
 * are stored as 1 or 0 and nullable text as SQL NULL, and the readers undo both mappings.
 */
package com.weldarix.player.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Implements ChannelDao over the given database. Its only state is the database handle and the
 * upsert adapter, and both are assigned once in init.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
class ChannelDao_Impl(
  __db: RoomDatabase,
) : ChannelDao {
  /**
   * Every method hands this handle to performSuspending or createFlow, which supply the connection
   * and apply the read-only and transaction flags.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every upsertAll call. Room's upsert adapter tries the insert
   * first and runs the update only when the insert hits a uniqueness conflict.
   */
  private val __upsertAdapterOfChannelEntity: EntityUpsertAdapter<ChannelEntity>
  init {
    this.__db = __db
    // The insert adapter and the update adapter must bind the same 14 columns in the same order,
    // so a column added to one must be added to the other.
    this.__upsertAdapterOfChannelEntity = EntityUpsertAdapter<ChannelEntity>(object : EntityInsertAdapter<ChannelEntity>() {
      // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a new row id. An entity with id
      // 0 therefore gets a fresh id, while an entity with id 42 is inserted as 42, or handled by
      // the update below if row 42 already exists.
      protected override fun createQuery(): String = "INSERT INTO `channels` (`id`,`playlistId`,`name`,`groupTitle`,`logoUrl`,`streamUrl`,`tvgId`,`sortOrder`,`isFavorite`,`isHidden`,`userAgent`,`referrer`,`epgId`,`favoriteOrder`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Bind indexes follow the column list above, from 1 for id to 14 for favoriteOrder.
      // Reordering one side without the other writes values into the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: ChannelEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.playlistId)
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.groupTitle)
        // Null text is bound as SQL NULL rather than skipped, so all 14 slots are filled on every
        // call.
        val _tmpLogoUrl: String? = entity.logoUrl
        if (_tmpLogoUrl == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpLogoUrl)
        }
        statement.bindText(6, entity.streamUrl)
        val _tmpTvgId: String? = entity.tvgId
        if (_tmpTvgId == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpTvgId)
        }
        // sortOrder is an Int widened to Long for binding, and the readers narrow it back with
        // toInt.
        statement.bindLong(8, entity.sortOrder.toLong())
        // Booleans become 1 or 0, the same encoding that setFavorite and setHidden write and that
        // the readers test with != 0.
        val _tmp: Int = if (entity.isFavorite) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        val _tmp_1: Int = if (entity.isHidden) 1 else 0
        statement.bindLong(10, _tmp_1.toLong())
        val _tmpUserAgent: String? = entity.userAgent
        if (_tmpUserAgent == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpUserAgent)
        }
        val _tmpReferrer: String? = entity.referrer
        if (_tmpReferrer == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpReferrer)
        }
        val _tmpEpgId: String? = entity.epgId
        if (_tmpEpgId == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpEpgId)
        }
        statement.bindLong(14, entity.favoriteOrder.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<ChannelEntity>() {
      // Runs only after the insert conflicts. It rewrites every column of the row with a matching
      // id, so each field of the passed entity replaces the stored value, including null fields.
      protected override fun createQuery(): String = "UPDATE `channels` SET `id` = ?,`playlistId` = ?,`name` = ?,`groupTitle` = ?,`logoUrl` = ?,`streamUrl` = ?,`tvgId` = ?,`sortOrder` = ?,`isFavorite` = ?,`isHidden` = ?,`userAgent` = ?,`referrer` = ?,`epgId` = ?,`favoriteOrder` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ChannelEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.playlistId)
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.groupTitle)
        val _tmpLogoUrl: String? = entity.logoUrl
        if (_tmpLogoUrl == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpLogoUrl)
        }
        statement.bindText(6, entity.streamUrl)
        val _tmpTvgId: String? = entity.tvgId
        if (_tmpTvgId == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpTvgId)
        }
        statement.bindLong(8, entity.sortOrder.toLong())
        val _tmp: Int = if (entity.isFavorite) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        val _tmp_1: Int = if (entity.isHidden) 1 else 0
        statement.bindLong(10, _tmp_1.toLong())
        val _tmpUserAgent: String? = entity.userAgent
        if (_tmpUserAgent == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpUserAgent)
        }
        val _tmpReferrer: String? = entity.referrer
        if (_tmpReferrer == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpReferrer)
        }
        val _tmpEpgId: String? = entity.epgId
        if (_tmpEpgId == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpEpgId)
        }
        statement.bindLong(14, entity.favoriteOrder.toLong())
        // Slot 15 feeds the WHERE clause and repeats the id from slot 1, so the matched row keeps
        // its id.
        statement.bindLong(15, entity.id)
      }
    })
  }

  /**
   * Runs the interface's default setEpgIds inside one transaction, so all pairs in updates are
   * committed together, or none are if it throws.
   */
  public override suspend fun setEpgIds(updates: List<Pair<Long, String?>>): Unit = performInTransactionSuspending(__db, {
    super@ChannelDao_Impl.setEpgIds(updates)
  })

  /**
   * Writes are allowed and the whole list runs in one transaction, so a failure partway through
   * rolls back the rows already written.
   */
  public override suspend fun upsertAll(channels: List<ChannelEntity>): Unit = performSuspending(__db, false, true, { _connection ->
    __upsertAdapterOfChannelEntity.upsert(_connection, channels)
  })

  /**
   * Emits the full table ordered by playlistId, then sortOrder. It queries again whenever Room
   * reports that the channels table changed, so writes made by the other methods here reach
   * collectors.
   */
  public override fun observeAll(): Flow<List<ChannelEntity>> {
    val _sql: String = "SELECT * FROM channels ORDER BY playlistId, sortOrder"
    return createFlow(__db, false, arrayOf("channels"), { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are found by name, so the column order of SELECT * does not matter. A renamed or
        // dropped column throws here instead of producing misread data.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPlaylistId: Int = getColumnIndexOrThrow(_stmt, "playlistId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfGroupTitle: Int = getColumnIndexOrThrow(_stmt, "groupTitle")
        val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
        val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(_stmt, "streamUrl")
        val _columnIndexOfTvgId: Int = getColumnIndexOrThrow(_stmt, "tvgId")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfIsHidden: Int = getColumnIndexOrThrow(_stmt, "isHidden")
        val _columnIndexOfUserAgent: Int = getColumnIndexOrThrow(_stmt, "userAgent")
        val _columnIndexOfReferrer: Int = getColumnIndexOrThrow(_stmt, "referrer")
        val _columnIndexOfEpgId: Int = getColumnIndexOrThrow(_stmt, "epgId")
        val _columnIndexOfFavoriteOrder: Int = getColumnIndexOrThrow(_stmt, "favoriteOrder")
        val _result: MutableList<ChannelEntity> = mutableListOf()
        // Each step advances one row and the loop ends when step returns false, so an empty table
        // yields an empty list, not null.
        while (_stmt.step()) {
          val _item: ChannelEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpPlaylistId: Long
          _tmpPlaylistId = _stmt.getLong(_columnIndexOfPlaylistId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGroupTitle: String
          _tmpGroupTitle = _stmt.getText(_columnIndexOfGroupTitle)
          // Nullable columns are checked with isNull so a stored NULL comes back as null. name,
          // groupTitle and streamUrl are read without this check to match their non-null entity
          // fields.
          val _tmpLogoUrl: String?
          if (_stmt.isNull(_columnIndexOfLogoUrl)) {
            _tmpLogoUrl = null
          } else {
            _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
          }
          val _tmpStreamUrl: String
          _tmpStreamUrl = _stmt.getText(_columnIndexOfStreamUrl)
          val _tmpTvgId: String?
          if (_stmt.isNull(_columnIndexOfTvgId)) {
            _tmpTvgId = null
          } else {
            _tmpTvgId = _stmt.getText(_columnIndexOfTvgId)
          }
          val _tmpSortOrder: Int
          // Integer columns are read as Long and narrowed with toInt, reversing the widening done
          // when they were bound.
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpIsFavorite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          // Any nonzero value reads as true, so both 1 and 2 map to a favorite. Only 0 maps to
          // false.
          _tmpIsFavorite = _tmp != 0
          val _tmpIsHidden: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsHidden).toInt()
          _tmpIsHidden = _tmp_1 != 0
          val _tmpUserAgent: String?
          if (_stmt.isNull(_columnIndexOfUserAgent)) {
            _tmpUserAgent = null
          } else {
            _tmpUserAgent = _stmt.getText(_columnIndexOfUserAgent)
          }
          val _tmpReferrer: String?
          if (_stmt.isNull(_columnIndexOfReferrer)) {
            _tmpReferrer = null
          } else {
            _tmpReferrer = _stmt.getText(_columnIndexOfReferrer)
          }
          val _tmpEpgId: String?
          if (_stmt.isNull(_columnIndexOfEpgId)) {
            _tmpEpgId = null
          } else {
            _tmpEpgId = _stmt.getText(_columnIndexOfEpgId)
          }
          val _tmpFavoriteOrder: Int
          _tmpFavoriteOrder = _stmt.getLong(_columnIndexOfFavoriteOrder).toInt()
          _item = ChannelEntity(_tmpId,_tmpPlaylistId,_tmpName,_tmpGroupTitle,_tmpLogoUrl,_tmpStreamUrl,_tmpTvgId,_tmpSortOrder,_tmpIsFavorite,_tmpIsHidden,_tmpUserAgent,_tmpReferrer,_tmpEpgId,_tmpFavoriteOrder)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or a row read
        // throws.
        _stmt.close()
      }
    })
  }

  /**
   * Uses the same row mapping as observeAll but runs once, is limited to one playlist and is
   * ordered only by sortOrder. It runs read-only and outside a transaction.
   */
  public override suspend fun getForPlaylist(playlistId: Long): List<ChannelEntity> {
    val _sql: String = "SELECT * FROM channels WHERE playlistId = ? ORDER BY sortOrder"
    return performSuspending(__db, true, false, { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, playlistId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPlaylistId: Int = getColumnIndexOrThrow(_stmt, "playlistId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfGroupTitle: Int = getColumnIndexOrThrow(_stmt, "groupTitle")
        val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
        val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(_stmt, "streamUrl")
        val _columnIndexOfTvgId: Int = getColumnIndexOrThrow(_stmt, "tvgId")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfIsHidden: Int = getColumnIndexOrThrow(_stmt, "isHidden")
        val _columnIndexOfUserAgent: Int = getColumnIndexOrThrow(_stmt, "userAgent")
        val _columnIndexOfReferrer: Int = getColumnIndexOrThrow(_stmt, "referrer")
        val _columnIndexOfEpgId: Int = getColumnIndexOrThrow(_stmt, "epgId")
        val _columnIndexOfFavoriteOrder: Int = getColumnIndexOrThrow(_stmt, "favoriteOrder")
        val _result: MutableList<ChannelEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ChannelEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpPlaylistId: Long
          _tmpPlaylistId = _stmt.getLong(_columnIndexOfPlaylistId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGroupTitle: String
          _tmpGroupTitle = _stmt.getText(_columnIndexOfGroupTitle)
          val _tmpLogoUrl: String?
          if (_stmt.isNull(_columnIndexOfLogoUrl)) {
            _tmpLogoUrl = null
          } else {
            _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
          }
          val _tmpStreamUrl: String
          _tmpStreamUrl = _stmt.getText(_columnIndexOfStreamUrl)
          val _tmpTvgId: String?
          if (_stmt.isNull(_columnIndexOfTvgId)) {
            _tmpTvgId = null
          } else {
            _tmpTvgId = _stmt.getText(_columnIndexOfTvgId)
          }
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpIsFavorite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _tmpIsFavorite = _tmp != 0
          val _tmpIsHidden: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsHidden).toInt()
          _tmpIsHidden = _tmp_1 != 0
          val _tmpUserAgent: String?
          if (_stmt.isNull(_columnIndexOfUserAgent)) {
            _tmpUserAgent = null
          } else {
            _tmpUserAgent = _stmt.getText(_columnIndexOfUserAgent)
          }
          val _tmpReferrer: String?
          if (_stmt.isNull(_columnIndexOfReferrer)) {
            _tmpReferrer = null
          } else {
            _tmpReferrer = _stmt.getText(_columnIndexOfReferrer)
          }
          val _tmpEpgId: String?
          if (_stmt.isNull(_columnIndexOfEpgId)) {
            _tmpEpgId = null
          } else {
            _tmpEpgId = _stmt.getText(_columnIndexOfEpgId)
          }
          val _tmpFavoriteOrder: Int
          _tmpFavoriteOrder = _stmt.getLong(_columnIndexOfFavoriteOrder).toInt()
          _item = ChannelEntity(_tmpId,_tmpPlaylistId,_tmpName,_tmpGroupTitle,_tmpLogoUrl,_tmpStreamUrl,_tmpTvgId,_tmpSortOrder,_tmpIsFavorite,_tmpIsHidden,_tmpUserAgent,_tmpReferrer,_tmpEpgId,_tmpFavoriteOrder)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    })
  }

  /**
   * Reads only the first row. When no row matches, the result is null instead of an exception.
   */
  public override suspend fun get(id: Long): ChannelEntity? {
    val _sql: String = "SELECT * FROM channels WHERE id = ?"
    return performSuspending(__db, true, false, { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPlaylistId: Int = getColumnIndexOrThrow(_stmt, "playlistId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfGroupTitle: Int = getColumnIndexOrThrow(_stmt, "groupTitle")
        val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
        val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(_stmt, "streamUrl")
        val _columnIndexOfTvgId: Int = getColumnIndexOrThrow(_stmt, "tvgId")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfIsHidden: Int = getColumnIndexOrThrow(_stmt, "isHidden")
        val _columnIndexOfUserAgent: Int = getColumnIndexOrThrow(_stmt, "userAgent")
        val _columnIndexOfReferrer: Int = getColumnIndexOrThrow(_stmt, "referrer")
        val _columnIndexOfEpgId: Int = getColumnIndexOrThrow(_stmt, "epgId")
        val _columnIndexOfFavoriteOrder: Int = getColumnIndexOrThrow(_stmt, "favoriteOrder")
        val _result: ChannelEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpPlaylistId: Long
          _tmpPlaylistId = _stmt.getLong(_columnIndexOfPlaylistId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGroupTitle: String
          _tmpGroupTitle = _stmt.getText(_columnIndexOfGroupTitle)
          val _tmpLogoUrl: String?
          if (_stmt.isNull(_columnIndexOfLogoUrl)) {
            _tmpLogoUrl = null
          } else {
            _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
          }
          val _tmpStreamUrl: String
          _tmpStreamUrl = _stmt.getText(_columnIndexOfStreamUrl)
          val _tmpTvgId: String?
          if (_stmt.isNull(_columnIndexOfTvgId)) {
            _tmpTvgId = null
          } else {
            _tmpTvgId = _stmt.getText(_columnIndexOfTvgId)
          }
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpIsFavorite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _tmpIsFavorite = _tmp != 0
          val _tmpIsHidden: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsHidden).toInt()
          _tmpIsHidden = _tmp_1 != 0
          val _tmpUserAgent: String?
          if (_stmt.isNull(_columnIndexOfUserAgent)) {
            _tmpUserAgent = null
          } else {
            _tmpUserAgent = _stmt.getText(_columnIndexOfUserAgent)
          }
          val _tmpReferrer: String?
          if (_stmt.isNull(_columnIndexOfReferrer)) {
            _tmpReferrer = null
          } else {
            _tmpReferrer = _stmt.getText(_columnIndexOfReferrer)
          }
          val _tmpEpgId: String?
          if (_stmt.isNull(_columnIndexOfEpgId)) {
            _tmpEpgId = null
          } else {
            _tmpEpgId = _stmt.getText(_columnIndexOfEpgId)
          }
          val _tmpFavoriteOrder: Int
          _tmpFavoriteOrder = _stmt.getLong(_columnIndexOfFavoriteOrder).toInt()
          _result = ChannelEntity(_tmpId,_tmpPlaylistId,_tmpName,_tmpGroupTitle,_tmpLogoUrl,_tmpStreamUrl,_tmpTvgId,_tmpSortOrder,_tmpIsFavorite,_tmpIsHidden,_tmpUserAgent,_tmpReferrer,_tmpEpgId,_tmpFavoriteOrder)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    })
  }

  /**
   * MAX over no rows is NULL, and COALESCE turns it into 0. Favorites with orders 3 and 7 give 7,
   * and no favorites give 0. Only rows with isFavorite = 1 count, so favoriteOrder values left on
   * non-favorites are ignored.
   */
  public override suspend fun maxFavoriteOrder(): Int {
    val _sql: String = "SELECT COALESCE(MAX(favoriteOrder), 0) FROM channels WHERE isFavorite = 1"
    return performSuspending(__db, true, false, { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // An aggregate query always returns exactly one row, so the 0 in the else branch is only a
        // fallback.
        if (_stmt.step()) {
          val _tmp: Int
          // Column 0 is the single COALESCE value. It is read as Long and narrowed to Int.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    })
  }

  /**
   * The SQL is rebuilt on every call because the IN list needs one placeholder per id. For
   * example, ids 4, 9 and 12 give IN (?,?,?), bound as 1 to 4, 2 to 9 and 3 to 12. An empty list
   * gives IN () with nothing bound.
   */
  public override suspend fun deleteByIds(ids: List<Long>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM channels WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // Like the other writes, the delete runs with writes allowed and inside a transaction.
    performSuspending(__db, false, true, { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The bind index starts at 1 and advances once per id, which matches the number of
        // placeholders appended above. A duplicated id just fills two placeholders with the same
        // value.
        for (_item: Long in ids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        // A single step executes the DELETE. Ids that have no row simply match nothing.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    })
  }

  /**
   * Sets the flag and the order in one statement so the two never change separately. An id with no
   * row updates nothing and raises no error.
   */
  public override suspend fun setFavorite(
    id: Long,
    favorite: Boolean,
    order: Int,
  ) {
    // The parameters are isFavorite, favoriteOrder and id, in that order, and the index
    // assignments below follow it.
    val _sql: String = "UPDATE channels SET isFavorite = ?, favoriteOrder = ? WHERE id = ?"
    performSuspending(__db, false, true, { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: Int = if (favorite) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, order.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    })
  }

  /**
   * Changes only the position and leaves isFavorite as it is. An order set on a non-favorite is
   * therefore not seen by maxFavoriteOrder.
   */
  public override suspend fun setFavoriteOrder(id: Long, order: Int) {
    val _sql: String = "UPDATE channels SET favoriteOrder = ? WHERE id = ?"
    performSuspending(__db, false, true, { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, order.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    })
  }

  /**
   * Stores hidden as 1 or 0, the encoding the readers decode with != 0.
   */
  public override suspend fun setHidden(id: Long, hidden: Boolean) {
    val _sql: String = "UPDATE channels SET isHidden = ? WHERE id = ?"
    performSuspending(__db, false, true, { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: Int = if (hidden) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    })
  }

  /**
   * A null epgId clears the column to SQL NULL, which the readers return as null.
   */
  public override suspend fun setEpgId(id: Long, epgId: String?) {
    val _sql: String = "UPDATE channels SET epgId = ? WHERE id = ?"
    performSuspending(__db, false, true, { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (epgId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, epgId)
        }
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    })
  }

  /**
   * Tells Room that this DAO needs no type converters, which fits every column being bound as a
   * plain Long, text or NULL.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
