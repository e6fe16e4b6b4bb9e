/*
 * Stores a progress record for a Playable, with the current wall-clock time as its timestamp,
 * through the progress DAO's upsert.
 */
package com.weldarix.player.data.repository

import com.weldarix.player.data.db.WatchProgressEntity
import com.weldarix.player.domain.Playable

internal suspend fun saveProgressRecord(
    repository: VodRepository,
    durationMs: Long,
    positionMs: Long,
    p: Playable,
) {
    // Nothing is saved only when both values are zero or negative. A zero duration with a positive
    // position is still stored.
    if (durationMs <= 0 && positionMs <= 0) return
    val entity =
        WatchProgressEntity(
            p.progressKey,
            p.vodKey,
            p.kind.code,
            p.episodeId,
            p.subtitle,
            positionMs,
            durationMs,
            System.currentTimeMillis(),
        )

    repository.progressDao.upsert(entity)
}
