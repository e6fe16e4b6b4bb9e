/*
 * Renders the header of a video detail screen: a poster beside a column holding the title, a
 * metadata line, the description and an action row. Each field prefers the loaded detail and falls
 * back to the list item when the detail or that field is null. The series, progress and favorite
 * states are read here, so a change to any of them recomposes the header, and their current values
 * are passed down to ActionRow.
 */
package com.weldarix.player.ui.vod

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.weldarix.player.compat.Context
import com.weldarix.player.compat.Toast
import com.weldarix.player.data.db.WatchProgressEntity
import com.weldarix.player.domain.SeriesInfo
import com.weldarix.player.domain.VodDetail
import com.weldarix.player.domain.VodItem
import com.weldarix.player.ui.theme.AppColors
import java.awt.Desktop
import java.net.URI

@Composable
internal fun DetailHeader(
    detail: VodDetail?,
    item: VodItem,
    compact: Boolean,
    viewModel: VodDetailViewModel,
    primaryFocus: FocusRequester,
    onPlay: () -> Unit,
    seriesState: State<SeriesInfo?>,
    progressState: State<Map<String, WatchProgressEntity>>,
    favoriteState: State<Boolean>,
    context: Context
) {
    Row(
        verticalAlignment = Alignment.Top
    ) {
        // Compact mode shrinks the poster from 210 dp to 110 dp and the gap beside it from 32 dp
        // to 16 dp.
        Poster(
            url = detail?.poster ?: item.poster,
            name = item.name,
            modifier = Modifier.width(if (compact) 110.dp else 210.dp)
        )
        Spacer(Modifier.width(if (compact) 16.dp else 32.dp))
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                text = item.name,
                style = if (compact) MaterialTheme.typography.titleLarge
                else MaterialTheme.typography.headlineMedium,
                color = AppColors.onSurface,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis
            )

            val series = seriesState.value
            // Null entries drop out. For example, releaseDate "2019-05-03" gives "2019", three
            // seasons give "3 seasons" but one gives "1 season", genre "Drama / Crime" gives
            // "Drama, Crime", and rating "6.8" gives "★ 6.8". A rating of zero or below, or one
            // that is not numeric, is left out.
            val meta = listOfNotNull(
                (detail?.releaseDate ?: item.year)?.take(4),
                detail?.durationText,
                series?.let { s -> "${s.seasons.size} season" + (if (s.seasons.size == 1) "" else "s") },
                (detail?.genre ?: item.genre)?.replace(" / ", ", "),
                (detail?.rating ?: item.rating)?.toDoubleOrNull()?.takeIf { it > 0.0 }
                    ?.let { "★ ${"%.1f".format(it)}" }
            )
            // When every entry is null, the metadata line is skipped rather than shown as an empty
            // Text.
            if (meta.isNotEmpty()) {
                Text(
                    text = meta.joinToString("   ·   "),
                    style = MaterialTheme.typography.titleSmall,
                    color = AppColors.onSurfaceDim
                )
            }

            // The description is shown only in the wide layout.
            if (!compact) DetailText(detail = detail, current = item)
            Spacer(Modifier.height(4.dp))
            // onTrailer is null when the trailer id is missing or blank. The lambda is remembered
            // on id and context, so ActionRow gets the same instance across recompositions.
            ActionRow(
                item = item,
                viewModel = viewModel,
                series = series,
                progress = progressState.value,
                favorite = favoriteState.value,
                primaryFocus = primaryFocus,
                onPlay = onPlay,
                onTrailer = detail?.trailerYoutubeId
                    ?.takeIf { it.isNotBlank() }
                    ?.let { id ->
                        remember(id, context) {
                            {
                                // Opens the trailer in the system browser; shows a toast if that fails.
                                try {
                                    // getDesktop or browse can throw when there is no display or
                                    // browsing is unsupported. Any exception falls through to the
                                    // toast.
                                    Desktop.getDesktop().browse(URI("https://www.youtube.com/watch?v=$id"))
                                } catch (e: Exception) {
                                    Toast.makeText(context, "No app can play the trailer", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    }
            )
        }
    }
}
