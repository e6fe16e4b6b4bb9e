package com.weldarix.player.player

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import com.weldarix.player.ui.player.AspectMode

/** Draws the latest frame of [manager], scaled into the slot as [aspectMode] says; nothing before the first frame. */
@Composable
fun VideoSurface(manager: PlayerManager, aspectMode: AspectMode, modifier: Modifier = Modifier) {
    val frame = manager.frame.value ?: return
    Image(
        bitmap = frame,
        contentDescription = null,
        modifier = modifier,
        contentScale = when (aspectMode) {
            AspectMode.FIT -> ContentScale.Fit
            AspectMode.FILL -> ContentScale.FillBounds
            AspectMode.ZOOM -> ContentScale.Crop
        },
    )
}
