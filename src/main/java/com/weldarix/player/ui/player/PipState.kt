package com.weldarix.player.ui.player

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/** Picture-in-picture state shared with the player UI. */
object PipState {
    /**
     * Toggled by enterPictureInPicture and reset to false when the player screen leaves.
     */
    val inPip: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /** True only while the player is actually on-screen. Set/cleared by [PipPlayerEffect]. */
    @Volatile
    var playerActive: Boolean = false

    /** Emitted when the picture-in-picture window is dismissed. */
    val dismissed: MutableSharedFlow<Unit> = MutableSharedFlow(extraBufferCapacity = 1)

    /**
     * Constant true here.
     */
    val supported: Boolean
        get() = true
}
