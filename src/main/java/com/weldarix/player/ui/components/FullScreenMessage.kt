/*
 * Shows a message centred in its space and capped in width, with an optional detail line and an
 * optional action stacked beneath it.
 */
package com.weldarix.player.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.weldarix.player.ui.theme.AppColors

/** A message centred in the space it is given: a title, an optional line of detail and an action. */
@Composable
fun FullScreenMessage(
    title: String,
    detail: String? = null,
    action: (@Composable () -> Unit)? = null,
) {
    // fillMaxSize takes all the space the parent offers, so the centring is relative to that
    // space; the 32dp padding keeps text off its edges.
    Box(Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
        // Capped at 560dp so lines stay readable on wide screens. spacedBy puts 12dp between
        // whichever of the title, detail and action are actually present.
        Column(
            Modifier.widthIn(max = 560.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(title, color = AppColors.onSurface, style = MaterialTheme.typography.titleLarge, textAlign = TextAlign.Center)
            detail?.let {
                Text(it, color = AppColors.onSurfaceDim, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
            }
            // The action composes directly under the text, e.g. a retry button.
            action?.invoke()
        }
    }
}
