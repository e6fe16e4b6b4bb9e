package com.weldarix.player.player

/** One selectable track choice. */
data class TrackOption(
    val label: String,
    val groupIndex: Int,
    val trackIndex: Int,
    val selected: Boolean,
)
