/*
 * Three picture scaling modes, each carrying a human-readable label string.
 */
package com.weldarix.player.ui.player

enum class AspectMode(val label: String) {
    FIT("Fit"),
    FILL("Fill (stretch)"),
    ZOOM("Zoom (crop)"),
}
