package com.weldarix.player.ui.vod

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.weldarix.player.player.PlaybackState
import com.weldarix.player.player.PlayerManager

/**
 * Each call forwards the player, current playback state and HUD state holders to togglePause.
 */
internal class VodTogglePause(
    private val m: PlayerManager,
    private val playbackDelegate: State<PlaybackState>,
    private val controlsDelegate: MutableState<Boolean>,
    private val interactionDelegate: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        togglePause(m, playbackDelegate, controlsDelegate, interactionDelegate)
    }
}
