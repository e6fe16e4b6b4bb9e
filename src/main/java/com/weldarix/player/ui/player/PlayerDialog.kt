package com.weldarix.player.ui.player

/**
 * Which dialog is open over the player; NONE means none.
 */
private enum class PlayerDialog { NONE, AUDIO, SUBTITLES, ASPECT }
