/*
 * Holds one composable lambda with a LazyItemScope receiver, so it can only run as a lazy list
 * item; it draws dimmed body text, padded 24 dp from the top, saying the dashboard fills once the
 * playlist loads.
 */
package com.weldarix.player.ui.home

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.weldarix.player.ui.theme.AppColors

/**
 * As an object property, the lambda is built once and the same instance is shared by every caller.
 */
object DashboardPlaceholder {
    /** Placeholder row shown while the dashboard has nothing to list. */
    internal val emptyMessage: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Your channels, movies and series will appear here once the playlist has loaded.",
            color = AppColors.onSurfaceDim,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.padding(top = 24.dp),
        )
    }
}
