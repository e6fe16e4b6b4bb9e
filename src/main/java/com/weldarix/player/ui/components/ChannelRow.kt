/*
 * Draws channel list rows, plus two pieces that other screens reuse: a logo tile and a thin
 * progress bar. ChannelRow builds its clickable, focus-ringed surface with focusSurface and places
 * ChannelLogo after the number. Only when a program is given does it add that program's title and
 * a ProgressBar fed by program.progress(now). The caller supplies now, so a row's progress moves
 * only when that value changes. ChannelLogo draws the first letter first and the loaded logo over
 * it, so the letter is what remains whenever no image is drawn.
 */
package com.weldarix.player.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.weldarix.player.domain.Channel
import com.weldarix.player.domain.Program
import com.weldarix.player.ui.theme.AppColors

/**
 * One channel in a list: number, logo, name, and the [program] on air at [now] with its progress.
 * [selected] marks the channel playing now.
 */
@Composable
fun ChannelRow(
    channel: Channel,
    program: Program?,
    now: Long,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
) {
    // Order matters: focusSurface clips, fills and rings the whole row before the padding is
    // applied, so the selected fill and the focus ring also cover the 12dp and 8dp margins around
    // the content.
    Row(
        modifier
            .fillMaxWidth()
            .focusSurface(RoundedCornerShape(10.dp), if (selected) AppColors.selected else AppColors.surface, onClick, onLongClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A fixed 44dp width for the number keeps every row's logo starting at the same x, whether
        // the number has one digit or four.
        Text(
            channel.number.toString(),
            modifier = Modifier.width(44.dp),
            color = AppColors.onSurfaceDim,
            style = MaterialTheme.typography.titleSmall,
        )
        ChannelLogo(channel, size = 40.dp)
        Spacer(Modifier.width(12.dp))
        // weight(1f) hands the text column all the width left after the number, the 40dp logo and
        // the 12dp spacer, so a long name is cut with an ellipsis instead of pushing the row
        // wider.
        Column(Modifier.weight(1f)) {
            Text(
                channel.name,
                color = if (selected) AppColors.accent else AppColors.onSurface,
                style = MaterialTheme.typography.titleSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // With no program, the row shows only the name, with no title line and no bar.
            program?.let {
                Text(
                    it.title,
                    color = AppColors.onSurfaceDim,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // progress(now) is computed at each composition. ProgressBar clamps whatever comes
                // back, so a value outside 0..1 leaves the bar empty or full rather than
                // overflowing.
                ProgressBar(it.progress(now), Modifier.fillMaxWidth().padding(top = 4.dp))
            }
        }
    }
}

/** The channel's logo on a rounded tile, with the name's first letter while there is none. */
@Composable
fun ChannelLogo(channel: Channel, size: Dp, modifier: Modifier = Modifier) {
    // Clip comes before background so that the raised fill takes the 6dp rounded corners.
    Box(
        modifier.size(size).clip(RoundedCornerShape(6.dp)).background(AppColors.surfaceRaised),
        contentAlignment = Alignment.Center,
    ) {
        // The uppercased first letter of the name; an empty name gives empty text. It is drawn
        // first, so a loaded logo paints over it.
        Text(channel.name.take(1).uppercase(), color = AppColors.onSurfaceDim, style = MaterialTheme.typography.labelLarge)
        // A null or blank URL skips the image request entirely, leaving only the letter on the
        // tile.
        if (!channel.logoUrl.isNullOrBlank()) {
            AsyncImage(
                model = channel.logoUrl,
                contentDescription = null,
                contentScale = ContentScale.Fit,
                modifier = Modifier.fillMaxSize().padding(2.dp),
            )
        }
    }
}

/** A thin bar filled to [progress] (0..1) in the accent colour. */
@Composable
fun ProgressBar(progress: Float, modifier: Modifier = Modifier) {
    // The outer box is the track: 4dp high, with the on-surface colour at 20% alpha behind the
    // fill.
    Box(modifier.height(4.dp).clip(RoundedCornerShape(2.dp)).background(AppColors.onSurface.copy(alpha = 0.2f))) {
        // fillMaxWidth(fraction) sizes the fill as a share of the track's width, e.g. 0.25 fills a
        // quarter. coerceIn stops a negative or above-one progress from sizing it outside the
        // track.
        Box(Modifier.fillMaxHeight().fillMaxWidth(progress.coerceIn(0f, 1f)).background(AppColors.accent))
    }
}
