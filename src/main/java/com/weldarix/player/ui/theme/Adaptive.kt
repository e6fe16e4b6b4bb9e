package com.weldarix.player.ui.theme

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.unit.dp

/**
 * Static local, so providing a new value recomposes everything beneath; with no provider, reads
 * get DeviceLayout().
 */
val LocalDeviceLayout = staticCompositionLocalOf { DeviceLayout() }

/** True while the window shows the mini player; the layout then reads as compact. */
val compactUi = staticCompositionLocalOf { false }

/** Fixed layout for desktop, used instead of one detected from the device. */
fun desktopLayout(): DeviceLayout = DeviceLayout(true, false, false)

/** TV overscan safe area, or body padding sized to the current layout. */
fun Modifier.screenPadding(): Modifier = composed {
    val layout = LocalDeviceLayout.current
    padding(
        when {
            // Order matters: a TV layout always gets SafeArea even when compact, and compact wins
            // over shortHeight.
            layout.isTv -> SafeArea
            layout.compact -> PaddingValues(horizontal = 16.dp, vertical = 8.dp)
            layout.shortHeight -> PaddingValues(horizontal = 24.dp, vertical = 8.dp)
            else -> PaddingValues(horizontal = 32.dp, vertical = 20.dp)
        },
    )
}

/** Whether the current device layout is compact. */
@Composable
fun isCompact(): Boolean = LocalDeviceLayout.current.compact || compactUi.current
