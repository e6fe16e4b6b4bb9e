package com.weldarix.player.domain

/** Domain model for a Movie (kind = MOVIE) or a Series container (kind = SERIES). */
data class VodItem(
    val key: String,
    val playlistId: Long,
    val kind: VodKind,
    val remoteId: String,
    val name: String,
    val category: String,
    val poster: String?,
    val rating: String?,
    val year: String?,
    val streamUrl: String?,
    val plot: String?,
    val genre: String?,
) {
    /**
     * Null when rating is missing, non-numeric or not above zero, so "0" gives null and "7.5"
     * gives 7.5.
     */
    val ratingValue: Double? get() = rating?.toDoubleOrNull()?.takeIf { it > 0 }
}
