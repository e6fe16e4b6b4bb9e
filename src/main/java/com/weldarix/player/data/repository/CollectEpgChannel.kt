/*
 * Turns one XMLTV channel into channel rows for a playlist, marks whether its programmes are
 * wanted, and writes the shared row list to the database each time it reaches 2000 entries.
 */
package com.weldarix.player.data.repository

import com.weldarix.player.data.db.EpgChannelEntity
import com.weldarix.player.data.db.PlaylistEntity
import com.weldarix.player.data.parser.XmltvParser

internal suspend fun collectEpgChannel(
    repository: EpgRepository,
    epgChannels: ArrayList<EpgChannelEntity>,
    playlist: PlaylistEntity,
    tvgIds: HashSet<String>,
    wanted: HashSet<String>,
    names: HashSet<String>,
    rawId: String,
    displayNames: List<String>
) {
    val id = rawId.lowercase()
    val normalized = displayNames.map(XmltvParser::normalizeName).filter { it.isNotEmpty() }.distinct()
    normalized.forEach { epgChannels.add(EpgChannelEntity(playlist.id, id, it)) }
    if (normalized.isEmpty()) epgChannels.add(EpgChannelEntity(playlist.id, id, ""))
    // An id is wanted when the playlist already lists it as a tvg id, or when any normalized
    // display name matches a playlist name.
    if (id !in tvgIds && normalized.any { it in names }) wanted.add(id)
    else if (id in tvgIds) wanted.add(id)
    if (epgChannels.size >= 2000) {
        repository.epgChannelDao.insertAll(epgChannels.toList())
        epgChannels.clear()
    }
}
