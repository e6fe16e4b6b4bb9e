/*
 * Draws a rounded 16:9 episode thumbnail in three layers stacked in call order inside one Box. A
 * dim "E" plus episode number is drawn first as a placeholder. The episode image, when present, is
 * drawn over it and cropped to fill. An optional progress bar runs along the bottom edge.
 */
package com.weldarix.player.ui.vod

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import coil3.PlatformContext
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade

import com.weldarix.player.domain.Episode
import com.weldarix.player.ui.theme.AppColors

@Composable
internal fun EpisodeCardThumb(e: Episode, fraction: Float?, m: Modifier) {
    Box(
        m
            .aspectRatio(16f / 9f)
            .clip(RoundedCornerShape(6.dp))
            .background(AppColors.surfaceRaised),
    ) {
        Text(
            "E" + e.number,
            modifier = Modifier.align(Alignment.Center),
            color = AppColors.onSurfaceDim,
            style = MaterialTheme.typography.titleMedium,
        )
        // When the image is null or blank, no load is started and the number label stays visible.
        if (!e.image.isNullOrBlank()) {
            // Decode at thumbnail size rather than full resolution.
            val request = remember(e.image) {
                // The remember key is e.image, so the request is rebuilt only when the image URL
                // changes.
                ImageRequest.Builder(PlatformContext.INSTANCE)
                    .data(e.image).size(480, 270).crossfade(true).build()
            }
            AsyncImage(
                model = request,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
        }
        // A null fraction hides the bar. Otherwise, for example, 0.25 fills a quarter of the width
        // in the accent colour over a 60% black track.
        fraction?.let {
            Box(
                Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth()
                    .height(4.dp)
                    .background(Color.Black.copy(alpha = 0.6f)),
            ) {
                Box(Modifier.fillMaxWidth(it).height(4.dp).background(AppColors.accent))
            }
        }
    }
}
