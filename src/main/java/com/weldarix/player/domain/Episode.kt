package com.weldarix.player.domain

/** A single episode within a series. */
data class Episode(
    val id: String,
    val season: Int,
    val number: Int,
    val title: String,
    val plot: String?,
    val durationText: String?,
    val image: String?,
    val streamUrl: String,
)
