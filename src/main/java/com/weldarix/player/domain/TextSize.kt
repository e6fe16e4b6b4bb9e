package com.weldarix.player.domain

/** Text-size preference with its display label and scale factor. */
enum class TextSize(val label: String, val scale: Float) {
    /**
     * Multiplies base text size, e.g. 16sp at LARGE gives 18.4sp.
     */
    STANDARD("Standard", 1.0f),
    LARGE("Large", 1.15f),
    EXTRA_LARGE("Extra large", 1.3f),
}
