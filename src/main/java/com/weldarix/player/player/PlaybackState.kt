package com.weldarix.player.player

/** High-level playback state. */
data class PlaybackState(
    val isBuffering: Boolean = true,
    val isPlaying: Boolean = false,
    val reconnectAttempt: Int = 0,
    val failed: Boolean = false,
    val errorMessage: String? = null,
    val videoFormat: String? = null,
    // Natural end of media.
    val ended: Boolean = false,
)
