package com.weldarix.player.ui.onboarding

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Content of a source card in [EditPlaylistScreen]: the source label on a
 * single line, with smaller text and padding when [compact].
 */
internal class EditPlaylistSourceCardContent(
    private val compact: Boolean,
    private val label: String,
) {
    @Composable operator fun BoxScope.invoke() {
                        // maxLines = 1 cuts off longer labels instead of wrapping, so cards keep a
                        // single-line height; compact drops padding from 14dp to 12dp and uses
                        // titleSmall.
                        Text(
                            text = label,
                            modifier = Modifier.padding(if (compact) 12.dp else 14.dp),
                            style = if (compact) MaterialTheme.typography.titleSmall else MaterialTheme.typography.titleMedium,
                            maxLines = 1,
                        )
                    }
}
