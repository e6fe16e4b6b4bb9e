/*
 * Defines the app's visual theme. appPalette builds a light or dark colour set around an accent
 * choice. OpenTvTheme works out light or dark from Appearance, remembers the palette, multiplies
 * the font scale by the user's text size, and publishes palette, density and content colour as
 * composition locals before wrapping MaterialTheme with a scheme mapped from that palette.
 * DarkTheme, used inside a themed tree, swaps in the dark palette with the same accent, and
 * withTextScale lets dp sizes follow the same font scale.
 */
package com.weldarix.player.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldarix.player.domain.AccentColor
import com.weldarix.player.domain.Appearance
import com.weldarix.player.domain.ThemeMode
import kotlin.ranges.coerceAtLeast

/**
 * Builds a full palette for the light or dark variant. The chosen [accent]
 * drives the accent colour, its dim variant and the tinted surface fill.
 */
fun appPalette(light: Boolean, accent: AccentColor = AccentColor.BLUE): AppPalette {
    val accentColor = Color(if (light) accent.light else accent.dark)
    // Blends the accent at the given alpha over an opaque base, giving an opaque colour; at 0.16
    // over white each channel is 16% accent and 84% white.
    fun fill(alpha: Float, on: Color) = accentColor.copy(alpha = alpha).compositeOver(on)
    // In the dark branch BLUE gets a fixed selected colour, while other accents get a 20% blend
    // over the dark surface.
    return if (light) AppPalette(
        isLight = true,
        accentChoice = accent,
        background = Color(0xFFF2F4F8),
        surface = Color(0xFFFFFFFF),
        surfaceRaised = Color(0xFFE4E8EF),
        selected = fill(0.16f, Color.White),
        accent = accentColor,
        accentDim = Color(accent.dim),
        onAccent = Color.White,
        onSurface = Color(0xFF131923),
        onSurfaceDim = Color(0xFF5A6472),
        onFocus = Color(0xFFE8ECF2),
        focus = Color(0xFF0B0F17),
        live = Color(0xFFDC3B41),
        favorite = Color(0xFFE09B00),
        scrim = Color(0x66000000),
        divider = Color(0x1F131923),
    ) else AppPalette(
        isLight = false,
        accentChoice = accent,
        background = Color(0xFF0B0F17),
        surface = Color(0xFF151B26),
        surfaceRaised = Color(0xFF1E2633),
        selected = if (accent == AccentColor.BLUE) Color(0xFF243247) else fill(0.2f, Color(0xFF151B26)),
        accent = accentColor,
        accentDim = Color(accent.dim),
        onAccent = Color.White,
        onSurface = Color(0xFFE8ECF2),
        onSurfaceDim = Color(0xFF9AA4B2),
        onFocus = Color(0xFF131923),
        focus = Color(0xFFFFFFFF),
        live = Color(0xFFE5484D),
        favorite = Color(0xFFFFC53D),
        scrim = Color(0xCC000000),
        divider = Color(0x0FFFFFFF),
    )
}

/**
 * Without a provider above, readers get the light BLUE palette. Being static, a new provided value
 * recomposes the whole subtree below the provider.
 */
val LocalAppPalette = staticCompositionLocalOf { appPalette(false) }

/**
 * Scales a base size by the system font scale (accessibility "larger text"
 * setting), never going below its natural size.
 */
@Composable
@ReadOnlyComposable
fun Dp.withTextScale(): Dp {
    // Under OpenTvTheme this font scale already includes the user text-size multiplier. Values
    // below 1 are raised to 1: at 0.85 a 24dp size stays 24dp, and at 1.3 it becomes 31.2dp.
    val fontScale = LocalDensity.current.fontScale.coerceAtLeast(1f)
    return this * fontScale
}

/** 48dp horizontal / 27dp vertical safe-area padding. */
val SafeArea = PaddingValues(horizontal = 48.dp, vertical = 27.dp)

/**
 * Sizes are in sp, so they grow with the fontScale of the density OpenTvTheme provides.
 */
private val typography = Typography(
    displaySmall = TextStyle(fontSize = 32.sp, fontWeight = FontWeight.SemiBold),
    headlineMedium = TextStyle(fontSize = 26.sp, fontWeight = FontWeight.SemiBold),
    headlineSmall = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.SemiBold),
    titleLarge = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Medium),
    titleMedium = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Medium),
    titleSmall = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium),
    bodyLarge = TextStyle(fontSize = 18.sp),
    bodyMedium = TextStyle(fontSize = 16.sp),
    bodySmall = TextStyle(fontSize = 14.sp),
    labelLarge = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium),
    labelMedium = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium),
    labelSmall = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium),
)

/**
 * Both branches pass the same roles, and outline takes the focus colour. The light and dark
 * builders differ only in the library defaults used for roles not set here.
 */
private fun colorScheme(p: AppPalette): ColorScheme {
    return if (p.isLight) lightColorScheme(
        primary = p.accent, onPrimary = p.onAccent,
        secondary = p.accentDim,
        background = p.background, onBackground = p.onSurface,
        surface = p.surface, onSurface = p.onSurface,
        surfaceVariant = p.surfaceRaised, onSurfaceVariant = p.onSurfaceDim,
        outline = p.focus,
    ) else darkColorScheme(
        primary = p.accent, onPrimary = p.onAccent,
        secondary = p.accentDim,
        background = p.background, onBackground = p.onSurface,
        surface = p.surface, onSurface = p.onSurface,
        surfaceVariant = p.surfaceRaised, onSurfaceVariant = p.onSurfaceDim,
        outline = p.focus,
    )
}

/** Resolve the effective light/dark flag from the [ThemeMode] + system. */
@Composable
fun isLightTheme(appearance: Appearance): Boolean = when (appearance.theme) {
    ThemeMode.LIGHT -> true
    ThemeMode.DARK -> false
    // isSystemInDarkTheme is read during composition, so the result follows changes to the system
    // setting.
    ThemeMode.SYSTEM -> !isSystemInDarkTheme()
}

@Composable
fun OpenTvTheme(mode: Appearance = Appearance(), content: @Composable () -> Unit) {
    val light = isLightTheme(mode)
    // The palette is rebuilt only when the light flag or the accent changes.
    val palette = remember(light, mode.accent) { appPalette(light, mode.accent) }
    // User text-size setting = a multiplier on the device's current font scale, so
    // system "larger text" still applies.
    val base = LocalDensity.current
    // Pixel density stays as it is, so only sp text and withTextScale sizes change. For example, a
    // device scale of 1.15 and a text-size scale of 1.2 give 1.38. Keying on base picks up later
    // system changes.
    val density = remember(base, mode.textSize) {
        Density(base.density, base.fontScale * mode.textSize.scale)
    }
    // Content colour is set to onSurface so text outside Material surfaces still uses the
    // palette's colour.
    CompositionLocalProvider(LocalAppPalette provides palette, LocalDensity provides density, LocalContentColor provides palette.onSurface) {
        MaterialTheme(colorScheme = colorScheme(palette), typography = typography, content = content)
    }
}

/**
 * Renders [content] with the dark palette, keeping the current accent choice.
 * It no-ops when the current palette is already dark.
 */
@Composable
fun DarkTheme(content: @Composable () -> Unit) {
    val current = LocalAppPalette.current
    // The content is composed directly with the outer palette, scheme and density.
    if (!current.isLight) return content()
    // Only the accent is a key, because the variant is always dark.
    val dark = remember(current.accentChoice) { appPalette(light = false, accent = current.accentChoice) }
    // LocalDensity is not provided again, so text scaling from the enclosing OpenTvTheme carries
    // through.
    CompositionLocalProvider(LocalAppPalette provides dark, LocalContentColor provides dark.onSurface) {
        MaterialTheme(colorScheme = colorScheme(dark), typography = typography, content = content)
    }
}
