/*
 * Maps a stored VodEntity row to a VodItem, copying fields and decoding the integer kind through
 * VodKind.of.
 */
package com.weldarix.player.domain

import com.weldarix.player.data.db.VodEntity

fun VodEntity.toDomain() = VodItem(
    key = key, playlistId = playlistId, kind = VodKind.of(kind),
    remoteId = remoteId, name = name, category = category, poster = poster,
    rating = rating, year = year, streamUrl = streamUrl, plot = plot, genre = genre,
)
