/*
 * Shared constants for an unset time and track types.
 */
package com.weldarix.player.player

object C {
    /**
     * Equals -Long.MAX_VALUE, one above Long.MIN_VALUE.
     */
    const val TIME_UNSET: Long = -9223372036854775807L
    const val TRACK_TYPE_AUDIO: Int = 1
    const val TRACK_TYPE_TEXT: Int = 3
}
