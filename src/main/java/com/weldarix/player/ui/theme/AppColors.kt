/*
 * Gives call sites short access to the colors of whichever palette the nearest provider of
 * LocalAppPalette supplies, so separate subtrees can use separate palettes. Each getter reads the
 * local afresh and caches nothing, so it works only during composition, and a newly provided
 * palette shows up at every read on recomposition.
 */
package com.weldarix.player.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

/**
 * Singleton exposing the active [AppPalette] as readable composable
 * properties (`AppColors.X`), each read from `LocalAppPalette.current`.
 */
object AppColors {
    val background: Color @Composable @ReadOnlyComposable get() = LocalAppPalette.current.background
    val surface: Color @Composable @ReadOnlyComposable get() = LocalAppPalette.current.surface
    val surfaceRaised: Color @Composable @ReadOnlyComposable get() = LocalAppPalette.current.surfaceRaised
    val selected: Color @Composable @ReadOnlyComposable get() = LocalAppPalette.current.selected
    val accent: Color @Composable @ReadOnlyComposable get() = LocalAppPalette.current.accent
    val accentDim: Color @Composable @ReadOnlyComposable get() = LocalAppPalette.current.accentDim
    val onAccent: Color @Composable @ReadOnlyComposable get() = LocalAppPalette.current.onAccent
    val onSurface: Color @Composable @ReadOnlyComposable get() = LocalAppPalette.current.onSurface
    val onSurfaceDim: Color @Composable @ReadOnlyComposable get() = LocalAppPalette.current.onSurfaceDim
    val focus: Color @Composable @ReadOnlyComposable get() = LocalAppPalette.current.focus
    val onFocus: Color @Composable @ReadOnlyComposable get() = LocalAppPalette.current.onFocus
    val live: Color @Composable @ReadOnlyComposable get() = LocalAppPalette.current.live
    val favorite: Color @Composable @ReadOnlyComposable get() = LocalAppPalette.current.favorite
    val scrim: Color @Composable @ReadOnlyComposable get() = LocalAppPalette.current.scrim
    /**
     * A new palette field is exposed by adding one getter of this same form.
     */
    val divider: Color @Composable @ReadOnlyComposable get() = LocalAppPalette.current.divider

    /** True when the active palette is a light one. */
    val isLight: Boolean @Composable @ReadOnlyComposable get() = LocalAppPalette.current.isLight
}
