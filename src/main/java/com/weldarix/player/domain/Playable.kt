package com.weldarix.player.domain

/** An item passed to the player. */
data class Playable(
    val progressKey: String,
    val vodKey: String,
    val kind: VodKind,
    val title: String,
    val subtitle: String?,
    val episodeId: String?,
    val url: String,
)
