package com.weldarix.player.domain

/** Theme, accent colour and text size chosen in the appearance settings. */
data class Appearance(
    val theme: ThemeMode = ThemeMode.DARK,
    val accent: AccentColor = AccentColor.BLUE,
    val textSize: TextSize = TextSize.STANDARD,
)
