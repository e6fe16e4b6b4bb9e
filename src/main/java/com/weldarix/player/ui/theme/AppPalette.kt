package com.weldarix.player.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import com.weldarix.player.domain.AccentColor

/**
 * The colours the UI draws with, together with whether the scheme is light
 * and which accent the viewer picked.
 */
@Immutable
data class AppPalette(
    val isLight: Boolean,
    val accentChoice: AccentColor,

    val background: Color,
    val surface: Color,
    val surfaceRaised: Color,
    val selected: Color,

    val accent: Color,
    val accentDim: Color,
    val onAccent: Color,

    val onSurface: Color,
    val onSurfaceDim: Color,

    val focus: Color,
    val onFocus: Color,

    val live: Color,
    val favorite: Color,

    val scrim: Color,
    val divider: Color,
)
