package com.weldarix.player.data.repository

import com.weldarix.player.domain.Channel
import com.weldarix.player.domain.Program

/** Now + next program for a channel, matched by its epg id. */
internal suspend fun EpgRepository.nowNext(channel: Channel): List<Program> {
    val key = channel.epgId ?: return emptyList()
    val shiftMs = settings.current().timeShiftHours * EpgRepository.HOUR
    // Queries at wall time minus the shift (2h is 7_200_000ms earlier); 2 rows give now and next.
    return programDao.upcoming(
        channel.playlistId,
        key,
        System.currentTimeMillis() - shiftMs,
        2,
    ).map { with(EpgRepository) { it.toDomain(shiftMs) } }
}
