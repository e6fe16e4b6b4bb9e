/*
 * Sends channel reads and changes to favorite flags, favorite order and hidden flags to the
 * channel DAO, and watch history to the recent DAO. Observers get the DAO flows directly, while
 * each suspend writer makes one or two sequential DAO calls.
 */
package com.weldarix.player.data.repository

import com.weldarix.player.data.db.ChannelDao
import com.weldarix.player.data.db.ChannelEntity
import com.weldarix.player.data.db.RecentDao
import com.weldarix.player.data.db.RecentEntity
import kotlinx.coroutines.flow.Flow

/** Unified access to channel state (favorites ordering + recents). */
class ChannelRepository(
    private val channelDao: ChannelDao,
    private val recentDao: RecentDao,
) {
    fun observeAll(): Flow<List<ChannelEntity>> = channelDao.observeAll()
    fun observeRecentIds(): Flow<List<Long>> = recentDao.observeRecentIds()

    suspend fun get(id: Long): ChannelEntity? = channelDao.get(id)

    /** Adding appends to end of favorite order; removing clears its position. */
    suspend fun setFavorite(id: Long, favorite: Boolean) {
        // New favorites take one past the current highest order, so a list whose top position is 3
        // gives 4; unfavoriting stores 0.
        val nextOrder = if (favorite) channelDao.maxFavoriteOrder() + 1 else 0
        channelDao.setFavorite(id, favorite, nextOrder)
    }

    /** Persist a user-chosen favorites arrangement (ordered channel ids). */
    suspend fun reorderFavorites(orderedIds: List<Long>) =
        orderedIds.forEachIndexed { index, id -> channelDao.setFavoriteOrder(id, index + 1) }

    suspend fun setHidden(id: Long, hidden: Boolean) {
        channelDao.setHidden(id, hidden)
    }

    suspend fun markWatched(id: Long) {
        // Stores the id with the current wall-clock time, then calls trim so it runs with the new
        // entry already saved.
        recentDao.upsert(RecentEntity(id, System.currentTimeMillis()))
        recentDao.trim()
    }

    suspend fun clearRecents() {
        recentDao.clear()
    }

    suspend fun removeRecent(id: Long) {
        recentDao.delete(id)
    }
}
