package com.weldarix.player.ui.player

/** Which overlay panel is currently shown on the player. */
internal enum class Overlay { NONE, INFO, LIST, RECENT }
