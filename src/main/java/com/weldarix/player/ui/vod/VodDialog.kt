package com.weldarix.player.ui.vod

/** Active dialog over the VOD HUD. */
enum class VodDialog { NONE, AUDIO, SUBTITLES, ASPECT }
