/*
 * Enumerates player dialogs for audio, subtitles and aspect, plus NONE.
 */
package com.weldarix.player.ui.player

internal enum class PlayerDialog { NONE, AUDIO, SUBTITLES, ASPECT }
