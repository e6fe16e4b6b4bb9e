package com.weldarix.player.ui.onboarding

import com.weldarix.player.data.db.PlaylistType

/** Add-/edit-playlist form state. */
data class PlaylistForm(
    val id: Long = 0,
    val type: PlaylistType = PlaylistType.M3U_URL,
    val name: String = "",
    val url: String = "",
    val epgUrl: String = "",
    val username: String = "",
    val password: String = "",
    val xtreamOutput: String = "ts",
    val fileLabel: String = "",
    val importing: Boolean = false,
    val progress: Int = 0,
    val error: String? = null,
    val loaded: Boolean = false,
    val managed: Boolean = false,
)
