package com.weldarix.player.ui.vod

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.weldarix.player.player.PlayerManager

/**
 * Each call passes the offset in amount to seekBy, along with the player and the HUD state
 * holders.
 */
internal class VodSeekByLambda(
    private val m: PlayerManager,
    private val positionDelegate: MutableLongState,
    private val controlsDelegate: MutableState<Boolean>,
    private val interactionDelegate: MutableIntState,
) : (Long) -> Unit {
    override fun invoke(amount: Long) {
        seekBy(m, positionDelegate, controlsDelegate, interactionDelegate, amount)
    }
}
