package com.weldarix.player.ui.theme

import androidx.compose.runtime.Immutable

/**
 * Physical form of the running device, as the UI sees it.
 *
 * @property isTv true on a TV device.
 * @property compact true on a narrow, phone-width screen.
 * @property shortHeight true on a short viewport. Independent of [compact].
 */
@Immutable
data class DeviceLayout(
    val isTv: Boolean = true,
    val compact: Boolean = false,
    val shortHeight: Boolean = false,
)
