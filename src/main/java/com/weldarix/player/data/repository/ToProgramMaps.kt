package com.weldarix.player.data.repository

import com.weldarix.player.data.db.ProgramEntity
import com.weldarix.player.domain.Program
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Current-only programme rows -> channel key -> [Program]. */
internal fun Flow<List<ProgramEntity>>.toProgramMaps(shiftMs: Long): Flow<Map<String, Program>> =
    map { list ->
        list.associate { pe ->
            EpgRepository.key(pe.playlistId, pe.channelKey) to with(EpgRepository) { pe.toDomain(shiftMs) }
        }
    }
