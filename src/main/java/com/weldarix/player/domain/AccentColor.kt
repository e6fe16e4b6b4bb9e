/*
 * Defines the fixed choice of accent colours, each pairing a display label with packed ARGB values
 * for dark, light and dim use.
 */
package com.weldarix.player.domain

/** Accent colour with its dark, light and dim ARGB variants. */
enum class AccentColor(val label: String, val dark: Long, val light: Long, val dim: Long) {
    /**
     * BLUE is the default accent in Appearance.
     */
    BLUE("Blue", 0xFF3D8BFD, 0xFF1F6FE5, 0xFF2A5FAF),
    RED("Red", 0xFFEF4B4B, 0xFFD32F2F, 0xFFA83232),
    ORANGE("Orange", 0xFFF5862B, 0xFFE06C00, 0xFFB0601C),
    GREEN("Green", 0xFF30A46C, 0xFF1E8A52, 0xFF20744A),
    TEAL("Teal", 0xFF12A594, 0xFF0B8577, 0xFF0D7368),
    PURPLE("Purple", 0xFF9B5DE5, 0xFF7B3FB8, 0xFF6A3FA0),
    PINK("Pink", 0xFFE93D82, 0xFFD11A6F, 0xFFA3235E),
}
