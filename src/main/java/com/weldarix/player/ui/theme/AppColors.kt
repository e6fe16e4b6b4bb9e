package com.weldarix.player.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

/**
 * Singleton exposing the active [AppPalette] as readable composable
 * properties (`AppColors.X`), each read from `LocalAppPalette.current`.
 */
object AppColors {
    val Background: Color @Composable @ReadOnlyComposable get() = LocalAppPalette.current.background
    val Surface: Color @Composable @ReadOnlyComposable get() = LocalAppPalette.current.surface
    val SurfaceRaised: Color @Composable @ReadOnlyComposable get() = LocalAppPalette.current.surfaceRaised
    val Selected: Color @Composable @ReadOnlyComposable get() = LocalAppPalette.current.selected
    val Accent: Color @Composable @ReadOnlyComposable get() = LocalAppPalette.current.accent
    val AccentDim: Color @Composable @ReadOnlyComposable get() = LocalAppPalette.current.accentDim
    val OnAccent: Color @Composable @ReadOnlyComposable get() = LocalAppPalette.current.onAccent
    val OnSurface: Color @Composable @ReadOnlyComposable get() = LocalAppPalette.current.onSurface
    val OnSurfaceDim: Color @Composable @ReadOnlyComposable get() = LocalAppPalette.current.onSurfaceDim
    val Focus: Color @Composable @ReadOnlyComposable get() = LocalAppPalette.current.focus
    val OnFocus: Color @Composable @ReadOnlyComposable get() = LocalAppPalette.current.onFocus
    val Live: Color @Composable @ReadOnlyComposable get() = LocalAppPalette.current.live
    val Favorite: Color @Composable @ReadOnlyComposable get() = LocalAppPalette.current.favorite
    val Scrim: Color @Composable @ReadOnlyComposable get() = LocalAppPalette.current.scrim
    val Divider: Color @Composable @ReadOnlyComposable get() = LocalAppPalette.current.divider

    /** True when the active palette is a light one. */
    val isLight: Boolean @Composable @ReadOnlyComposable get() = LocalAppPalette.current.isLight
}
