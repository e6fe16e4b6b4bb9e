/*
 * Decoder choices offered to the user, each carrying a display label.
 */
package com.weldarix.player.data.repository

enum class DecoderPreference(val label: String) {
    HARDWARE("Hardware (recommended)"),
    SOFTWARE("Software"),
}
