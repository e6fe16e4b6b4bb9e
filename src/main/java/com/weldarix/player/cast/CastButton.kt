package com.weldarix.player.cast

import androidx.compose.runtime.Composable

/**
 * Casting is not available in this build; the composable intentionally renders nothing.
 */
@Composable
fun CastButton(
    url: String?,
    title: String?,
    castAvailable: Boolean,
    onCastStarted: () -> Unit
) {
}
