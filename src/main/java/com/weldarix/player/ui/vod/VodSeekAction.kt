/*
 * Packages a call to seekBy as a (Long) -> Unit value: it holds m and the three Compose states and
 * passes them, with each seek amount, unchanged.
 */
package com.weldarix.player.ui.vod

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.weldarix.player.player.PlayerManager

internal class VodSeekAction(
    private val m: PlayerManager,
    private val position: MutableLongState,
    private val controls: MutableState<Boolean>,
    private val interaction: MutableIntState,
) : (Long) -> Unit {
    override fun invoke(amount: Long) {
        seekBy(m, position, controls, interaction, amount)
    }
}
