package com.weldarix.player.ui.player

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import com.weldarix.player.compat.Context

/** Immersive landscape mode for the player; does nothing here. */
@Composable
fun ImmersiveLandscapeEffect() {}

/** Toggles the picture-in-picture state. */
fun enterPictureInPicture(context: Context): Boolean {
    // Flips instead of setting, so a second call exits PiP.
    PipState.inPip.value = !PipState.inPip.value
    return true
}

/** Always false here. */
fun Context.isInPip(): Boolean = false

/**
 * Call while the player is on screen. Marks the player as active while shown and clears
 * it, along with the PiP state, when the player screen leaves.
 */
@Composable
fun PipPlayerEffect(playing: Boolean) {
    DisposableEffect(playing) {
        PipState.playerActive = playing
        onDispose { PipState.playerActive = false }
    }
    // Keyed on Unit, so this clears only on leaving, not when playing changes.
    DisposableEffect(Unit) { onDispose { PipState.inPip.value = false } }
}
