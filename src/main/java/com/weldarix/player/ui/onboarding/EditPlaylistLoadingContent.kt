/*
 * Renders a loading card whose status line follows the form's progress count: a rounded surface
 * box holds a centered column with a fixed title, a spacer and a status text. The class is itself
 * a no-argument composable function type, so it can be passed wherever such a lambda is expected.
 * Its only input is the shared form state it reads.
 */
package com.weldarix.player.ui.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.weldarix.player.ui.theme.AppColors

/**
 * Content shown by [EditPlaylistScreen] while the playlist is loading:
 * a title and the number of channels loaded so far.
 */
internal class EditPlaylistLoadingContent(private val formState: State<PlaylistForm>) : @Composable () -> Unit {
    /**
     * Reading formState.value during composition subscribes this content to the form state, so
     * each progress change recomposes the text.
     */
    @Composable override fun invoke() {
            // Background comes before padding in the modifier chain, so the rounded surface colour
            // also fills the 32 dp padding around the column.
            Box(
                modifier = Modifier
                    .background(AppColors.surface, RoundedCornerShape(16.dp))
                    .padding(32.dp),
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = "Loading playlist…",
                        style = MaterialTheme.typography.headlineSmall,
                        color = AppColors.onSurface,
                    )
                    Spacer(Modifier.height(12.dp))
                    // A progress of zero or any negative value shows the connecting message; for
                    // example, a progress of 250 yields "250 channels".
                    val progressText = if (formState.value.progress > 0) {
                        "${formState.value.progress} channels"
                    } else {
                        "Connecting…"
                    }
                    Text(progressText, style = MaterialTheme.typography.bodyLarge, color = AppColors.onSurfaceDim)
                }
            }
        }
}
