package com.weldarix.player.domain

/** Rich detail metadata for a movie or series. */
data class VodDetail(
    val plot: String?,
    val genre: String?,
    val cast: String?,
    val director: String?,
    val releaseDate: String?,
    val durationText: String?,
    val rating: String?,
    val backdrop: String?,
    val poster: String?,
    val trailerYoutubeId: String?,
)
