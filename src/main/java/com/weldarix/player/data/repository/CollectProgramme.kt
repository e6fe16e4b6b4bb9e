/*
 * Adds one parsed XMLTV programme to a shared batch when its lowercased channel is wanted or a tvg
 * id and it overlaps the from–to window, writing the batch every 2000 rows.
 */
package com.weldarix.player.data.repository

import com.weldarix.player.data.db.PlaylistEntity
import com.weldarix.player.data.db.ProgramEntity
import com.weldarix.player.data.parser.XmltvProgramme
import kotlin.jvm.internal.Ref

internal suspend fun collectProgramme(
    repository: EpgRepository,
    wanted: HashSet<String>,
    tvgIds: HashSet<String>,
    from: Long,
    to: Long,
    batch: ArrayList<ProgramEntity>,
    playlist: PlaylistEntity,
    stored: Ref.IntRef,
    p: XmltvProgramme
) {
    val key = p.channel.lowercase()
    // Bounds are inclusive overlap, so a programme ending exactly at from, or starting exactly at
    // to, is still kept.
    if ((key in wanted || key in tvgIds) && p.stop >= from && p.start <= to) {
        batch.add(
            ProgramEntity(
                playlistId = playlist.id,
                channelKey = key,
                start = p.start,
                end = p.stop,
                title = p.title,
                description = p.description
            )
        )
        if (batch.size >= 2000) {
            repository.programDao.insertAll(batch.toList())
            // The shared counter counts only rows already inserted, so rows left in the batch are
            // not included.
            stored.element += batch.size
            batch.clear()
        }
    }
}
