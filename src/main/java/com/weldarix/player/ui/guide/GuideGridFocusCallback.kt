/*
 * Hands the focused channel and its possibly null program to the focus listener, if one is set.
 */
package com.weldarix.player.ui.guide

import com.weldarix.player.domain.Channel
import com.weldarix.player.domain.Program

private suspend fun notifyFocus(
    onFocus: ((Channel, Program?) -> Unit)?,
    focusedChannel: Channel,
    focusedProgram: Program?,
) {
    onFocus?.invoke(focusedChannel, focusedProgram)
}
