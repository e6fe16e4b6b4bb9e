package com.weldarix.player.ui.vod

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.weldarix.player.player.PlaybackState
import com.weldarix.player.player.PlayerManager

/**
 * Same as VodTogglePause: each call forwards identical arguments to togglePause.
 */
internal class VodPauseButtonAction(
    private val m: PlayerManager,
    private val playback: State<PlaybackState>,
    private val controls: MutableState<Boolean>,
    private val interaction: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        togglePause(m, playback, controls, interaction)
    }
}
