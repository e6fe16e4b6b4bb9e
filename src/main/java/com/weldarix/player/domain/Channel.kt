/*
 * Immutable record of one playlist channel: numbering, grouping, stream and logo addresses,
 * favorite ordering, and optional agent and referrer values.
 */
package com.weldarix.player.domain

data class Channel(
    val id: Long,
    val playlistId: Long,
    val number: Int,
    val name: String,
    val group: String,
    val logoUrl: String?,
    val streamUrl: String,
    val epgId: String?,
    val isFavorite: Boolean,
    val favoriteOrder: Int,
    val userAgent: String?,
    val referrer: String?,
)
