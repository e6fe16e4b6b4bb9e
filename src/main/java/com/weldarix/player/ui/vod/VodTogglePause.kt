/*
 * Packages a call to togglePause as a no-argument function value that holds m, the read-only
 * playback state and two mutable states, forwarding them on each call.
 */
package com.weldarix.player.ui.vod

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.weldarix.player.player.PlaybackState
import com.weldarix.player.player.PlayerManager

internal class VodTogglePause(
    private val m: PlayerManager,
    private val playback: State<PlaybackState>,
    private val controls: MutableState<Boolean>,
    private val interaction: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        togglePause(m, playback, controls, interaction)
    }
}
