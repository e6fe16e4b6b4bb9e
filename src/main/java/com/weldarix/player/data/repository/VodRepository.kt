package com.weldarix.player.data.repository

import com.weldarix.player.data.db.WatchProgressEntity

/**
 * Over 30 s in; unknown duration counts; else under 95% and over 2 min left.
 */
val WatchProgressEntity.isInProgress: Boolean
    get() =
        positionMs > 30_000 && (
            durationMs <= 0 ||
                (positionMs < durationMs * 0.95 && durationMs - positionMs > 120_000)
        )
