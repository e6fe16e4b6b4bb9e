/*
 * Renders a static welcome block into the caller's column: an accent TV icon, a title and two
 * lines of dimmed explanatory text, with a smaller icon and heading when isCompact() reports a
 * compact layout.
 */
package com.weldarix.player.ui.onboarding

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.weldarix.player.ui.theme.AppColors
import com.weldarix.player.ui.theme.isCompact

/**
 * Declared on ColumnScope, so it can only be called inside a Column, and its items stack with that
 * Column's arrangement and alignment.
 */
@Composable
internal fun ColumnScope.OnboardingScreenContent() {
    // A null contentDescription marks the icon as decorative for accessibility services.
    Icon(
        imageVector = Icons.Filled.LiveTv,
        contentDescription = null,
        tint = AppColors.accent,
        modifier = Modifier.size(if (isCompact()) 48.dp else 64.dp),
    )
    Spacer(modifier = Modifier.height(16.dp))
    // isCompact() is checked again here, so the icon size and title style switch together.
    Text(
        text = "Welcome to OpenTV Player",
        style = if (isCompact()) {
            MaterialTheme.typography.headlineMedium
        } else {
            MaterialTheme.typography.displaySmall
        },
        color = AppColors.onSurface,
    )
    Spacer(modifier = Modifier.height(12.dp))
    // The two literals join into one paragraph; the trailing space in the first keeps "IPTV" and
    // "provider" apart.
    Text(
        text = "OpenTV Player has no channels of its own. Add the playlist your IPTV " +
            "provider gave you: an M3U link, an M3U file, or an Xtream Codes login.",
        style = MaterialTheme.typography.bodyLarge,
        color = AppColors.onSurfaceDim,
    )
    Spacer(modifier = Modifier.height(12.dp))
    Text(
        text = "Free, no ads, no account, no tracking.",
        style = MaterialTheme.typography.bodyMedium,
        color = AppColors.onSurfaceDim,
    )
}
