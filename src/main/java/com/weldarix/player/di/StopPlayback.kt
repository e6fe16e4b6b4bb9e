package com.weldarix.player.di

import com.weldarix.player.player.PlayerManager
import com.weldarix.player.ui.player.PipState

/**
 * Closes the session, ignoring any failure, then stops every player via [PlayerManager.stopAll]
 * and leaves picture-in-picture.
 */
internal fun stopPlayback() {
    // Closing first, with failures swallowed, still lets players stop and picture-in-picture exit.
    runCatching { Graph.session.close() }
    PlayerManager.stopAll()
    PipState.inPip.value = false
}
