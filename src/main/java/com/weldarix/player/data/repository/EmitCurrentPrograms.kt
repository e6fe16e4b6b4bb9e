/*
 * Emits the channel-keyed map of programs airing at the tick time moved back by the shift hours,
 * converting each row with that same shift.
 */
package com.weldarix.player.data.repository

import com.weldarix.player.domain.Program
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/** Emits the current programs for the shifted tick time. */
internal suspend fun FlowCollector<Map<String, Program>>.emitCurrentPrograms(
    nowAndShift: Pair<Long, Int>,
    repository: EpgRepository,
) {
    val (now, shift) = nowAndShift
    val shiftMs = shift * EpgRepository.HOUR
    // The query time and the row conversion must use the same shiftMs.
    emitAll(repository.programDao.observeCurrent(now - shiftMs).toProgramMaps(shiftMs))
}
