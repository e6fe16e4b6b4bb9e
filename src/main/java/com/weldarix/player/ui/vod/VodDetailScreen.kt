/*
 * Renders the detail page for a single movie or series and starts playback from it.
 * VodDetailScreen collects the view model's item, detail, series, error, favorite, progress and
 * season flows. With no item, it shows only an optional error message and a Back button. Otherwise
 * it draws a dimmed backdrop under two gradient scrims and a LazyColumn holding a header, optional
 * text, a season picker and episode cards. Every play control with an action calls prepareMovie or
 * prepareEpisode on the view model before onPlay. One remembered FocusRequester is attached to the
 * primary button in ActionRow and requested by a LaunchedEffect in VodDetailScreen.
 */
package com.weldarix.player.ui.vod

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.PlatformContext
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.weldarix.player.compat.LocalContext
import com.weldarix.player.data.db.WatchProgressEntity
import com.weldarix.player.data.repository.isInProgress
import com.weldarix.player.di.hiltViewModel
import com.weldarix.player.domain.Episode
import com.weldarix.player.domain.SeriesInfo
import com.weldarix.player.domain.VodDetail
import com.weldarix.player.domain.VodItem
import com.weldarix.player.domain.VodKind
import com.weldarix.player.ui.components.FocusableCard
import com.weldarix.player.ui.components.FullScreenMessage
import com.weldarix.player.ui.components.TvButton
import com.weldarix.player.ui.theme.AppColors
import com.weldarix.player.ui.theme.isCompact
import com.weldarix.player.ui.theme.screenPadding

/**
 * Builds the label used on episode cards and play buttons. For example, season 2, number 5, title
 * "Pilot" gives "S2 E5 · Pilot", and a blank title gives just "S2 E5".
 */
fun episodeLabel(e: Episode): String =
    "S${e.season} E${e.number}" + if (e.title.isNotBlank()) " · ${e.title}" else ""

@Composable
fun VodDetailScreen(
    onPlay: () -> Unit,
    onBack: () -> Unit,
    viewModel: VodDetailViewModel = hiltViewModel(),
) {
    val item by viewModel.item.collectAsStateWithLifecycle()
    val detail by viewModel.detail.collectAsStateWithLifecycle()
    // Series, favorite and progress are kept as State objects as well as values, so they can be
    // handed to DetailHeader unread.
    val seriesState = viewModel.series.collectAsStateWithLifecycle()
    val series by seriesState
    val error by viewModel.error.collectAsStateWithLifecycle()
    val favoriteState = viewModel.isFavorite.collectAsStateWithLifecycle()
    val progressState = viewModel.progress.collectAsStateWithLifecycle()
    val progress by progressState
    val season by viewModel.season.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val compact = isCompact()
    // Remembered so the same requester survives recomposition; the primary button in ActionRow
    // attaches it and the LaunchedEffect below requests it.
    val primaryFocus = remember { FocusRequester() }

    // Copied into a plain local because a delegated property cannot be smart cast to non-null.
    val current = item
    // No item yet: an empty background, plus a message with Back only when an error exists. The
    // early return also skips registering the focus effect at the bottom.
    if (current == null) {
        Box(Modifier.fillMaxSize().background(AppColors.background), contentAlignment = Alignment.TopStart) {
            error?.let {
                FullScreenMessage(it) { TvButton("Back", onBack, autoFocus = true) }
            }
        }
        return
    }

    // Snapshot of the loaded detail, which stays null until the view model supplies it.
    val d = detail
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.background),
        contentAlignment = Alignment.TopStart,
    ) {
        // ---- Backdrop + layered scrim ----
        val backdropUrl = d?.backdrop ?: d?.poster ?: current.poster
        // The URL falls back from the detail backdrop to the detail poster to the item poster.
        // When all three are null, only the scrims are drawn.
        if (backdropUrl != null) {
            // Keyed on the URL, so the request is rebuilt only when the image source changes, not
            // on every recomposition.
            val request = remember(backdropUrl) {
                ImageRequest.Builder(PlatformContext.INSTANCE).data(backdropUrl).crossfade(true).build()
            }
            // Drawn at 55% opacity so the scrims and text above stay readable.
            AsyncImage(
                model = request,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                alpha = 0.55f,
            )
        }
        // Left-edge scrim and bottom scrim over the backdrop.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(
                        0f to AppColors.background,
                        0.45f to AppColors.background.copy(alpha = 0.92f),
                        1f to AppColors.background.copy(alpha = 0.35f),
                    ),
                ),
        )
        // The top half stays transparent, then fades to the page background at the bottom edge, so
        // the lower list rows sit on a solid colour.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0.50f to Color.Transparent,
                        1f to AppColors.background,
                    ),
                ),
        )

        val listState = rememberLazyListState()
        LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxSize().screenPadding(),
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            // ---- Header: poster + metadata + actions ----
            item("header") {
                // The header receives the State objects, the shared focus requester and the play
                // callback, and builds the poster, metadata and actions.
                DetailHeader(d, current, compact, viewModel, primaryFocus, onPlay, seriesState, progressState, favoriteState, context)
            }

            // Only on compact layouts is the plot, director and cast text added as its own list
            // item under the header.
            if (compact) item("text") { DetailText(d, current) }

            // ---- Episodes / placeholders ----
            if (current.kind == VodKind.SERIES) {
                // Local copy so the branches below can smart cast the series.
                val s = series
                // The branches are chosen in order: no series and no error shows loading; no
                // series with an error shows the error; a loaded series with no episodes shows a
                // message; anything else shows seasons and episodes.
                if (s == null && error == null) {
                    item("loading") {
                        Text("Loading episodes…", color = AppColors.onSurfaceDim, style = MaterialTheme.typography.bodyMedium)
                    }
                } else if (s == null) {
                    item("err") {
                        Text(error ?: "", color = AppColors.onSurfaceDim, style = MaterialTheme.typography.bodyMedium)
                    }
                } else if (s.episodes.isEmpty()) {
                    item("none") {
                        Text("No episodes available.", color = AppColors.onSurfaceDim, style = MaterialTheme.typography.bodyMedium)
                    }
                } else {
                    item("seasons") {
                        // Remembered per series. It resolves to the selected season, or to the
                        // series' first season when nothing is selected.
                        val seasonState = remember(s) { derivedStateOf { season ?: s.seasons.first() } }
                        // The season selector is given the series, the view model and the resolved
                        // season state.
                        with(VodDetailSeasonsItem(s, viewModel, seasonState)) { invoke() }
                    }
                    // Uses the same fallback as the selector. For example, with no selection and
                    // seasons [1, 2], only season 1 episodes are kept.
                    val episodes = s.episodes.filter { it.season == (season ?: s.seasons.first()) }
                    if (compact) {
                        // Each episode becomes its own vertical list item. Keys must be unique, so
                        // two episodes with the same id would make the lazy list throw.
                        items(episodes, key = { "ep${it.id}" }) { ep ->
                            EpisodeCard(ep, progress[viewModel.episodeKey(ep)], true, Modifier.fillMaxWidth()) {
                                // The episode is prepared before onPlay navigates, so playback
                                // starts with this episode.
                                viewModel.prepareEpisode(ep)
                                onPlay()
                            }
                        }
                    } else {
                        // The season is part of the key, so switching seasons composes a new row
                        // and its scroll position starts fresh.
                        item("episodes-$season") {
                            LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                                items(episodes, key = { "ep${it.id}" }) { ep ->
                                    EpisodeCard(ep, progress[viewModel.episodeKey(ep)], false, Modifier.width(260.dp)) {
                                        viewModel.prepareEpisode(ep)
                                        onPlay()
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Trailing space so the last row is not flush with the bottom edge.
            item("end") { Spacer(Modifier.height(24.dp)) }
        }
    }

    // Put dpad focus on the primary control once the page has content to show.
    LaunchedEffect(current.key, series != null) {
        // Runs again when the item changes and when the series first loads, because the focused
        // button may only exist then. runCatching absorbs the exception requestFocus throws when
        // no button has attached the requester, such as a series with no resume episode.
        runCatching { primaryFocus.requestFocus() }
    }
}

/**
 * Plot comes from the detail first and from the item otherwise. A blank detail plot hides the text
 * instead of falling back to the item's plot.
 */
@Composable
internal fun DetailText(
    detail: VodDetail?,
    current: VodItem,
) {
    (detail?.plot ?: current.plot)?.takeIf { it.isNotBlank() }?.let { plot ->
        Text(
            plot,
            color = AppColors.onSurface,
            style = MaterialTheme.typography.bodyLarge,
            maxLines = 6,
            overflow = TextOverflow.Ellipsis,
        )
    }
    // Director and cast exist only on the loaded detail, so they appear once it arrives and only
    // when not blank.
    detail?.director?.takeIf { it.isNotBlank() }?.let {
        Text("Director:  $it", color = AppColors.onSurfaceDim, style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
    detail?.cast?.takeIf { it.isNotBlank() }?.let {
        Text("Cast:  $it", color = AppColors.onSurfaceDim, style = MaterialTheme.typography.bodyMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * The first buttons depend on the kind: play or resume for movies, the resume episode for series,
 * and a placeholder Play otherwise. My List is always shown, and Trailer only when a callback is
 * given.
 */
@Composable
internal fun ActionRow(
    item: VodItem,
    viewModel: VodDetailViewModel,
    series: SeriesInfo?,
    progress: Map<String, WatchProgressEntity>,
    favorite: Boolean,
    primaryFocus: FocusRequester,
    onPlay: () -> Unit,
    onTrailer: (() -> Unit)?,
) {
    // The 6dp content padding leaves room around the buttons, and the matching negative offset
    // keeps the first button aligned with the column's left edge.
    LazyRow(
        contentPadding = PaddingValues(horizontal = 6.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        modifier = Modifier.offset(x = (-6).dp),
    ) {
        when {
            item.kind == VodKind.MOVIE -> {
                // Progress counts only when isInProgress holds. It switches the label to Resume
                // and adds Start Over.
                val p = progress[item.key]?.takeIf { it.isInProgress }
                item {
                    TvButton(
                        if (p != null) "Resume" else "Play",
                        {
                            // Play and Resume make the same call; only Start Over passes fromStart
                            // = true.
                            viewModel.prepareMovie(fromStart = false)
                            onPlay()
                        },
                        modifier = Modifier.focusRequester(primaryFocus),
                    )
                }
                if (p != null) {
                    item {
                        TvButton("Start Over", {
                            viewModel.prepareMovie(fromStart = true)
                            onPlay()
                        })
                    }
                }
            }
            series != null && series.episodes.isNotEmpty() -> {
                // The episode comes from the view model. If it returns null, no play button is
                // shown and the focus requester stays unattached.
                val next = viewModel.resumeEpisode(series)
                // A label such as "S1 E3 · Pilot  ·  Resume" is used when that episode is in
                // progress, and "Play S1 E3 · Pilot" otherwise.
                val p = next?.let { progress[viewModel.episodeKey(it)] }?.takeIf { it.isInProgress }
                if (next != null) {
                    item {
                        TvButton(
                            if (p != null) "${episodeLabel(next)}  ·  Resume" else "Play ${episodeLabel(next)}",
                            {
                                viewModel.prepareEpisode(next)
                                onPlay()
                            },
                            modifier = Modifier.focusRequester(primaryFocus),
                        )
                    }
                }
            }
            else -> item { TvButton("Play", {}, modifier = Modifier.focusRequester(primaryFocus)) }
        }

        item {
            TvButton(
                if (favorite) "In My List" else "+ My List",
                { viewModel.toggleFavorite() },
            )
        }

        if (onTrailer != null) {
            item { TvButton("Trailer", onTrailer) }
        }
    }
}

/**
 * The name is drawn first, so it stays visible while the image loads, when it fails, or when the
 * URL is blank. A loaded image covers it.
 */
@Composable
internal fun Poster(url: String?, name: String, modifier: Modifier) {
    Box(
        modifier = modifier
            .aspectRatio(2f / 3f)
            .clip(RoundedCornerShape(10.dp))
            .background(AppColors.surfaceRaised),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            name,
            color = AppColors.onSurfaceDim,
            style = MaterialTheme.typography.labelLarge,
            modifier = Modifier.align(Alignment.Center).padding(8.dp),
            maxLines = 4,
            textAlign = TextAlign.Center,
        )
        if (!url.isNullOrBlank()) {
            val request = remember(url) {
                // A 420×630 decode size matches the box's 2:3 aspect ratio.
                ImageRequest.Builder(PlatformContext.INSTANCE).data(url).size(420, 630).crossfade(true).build()
            }
            AsyncImage(
                model = request,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
    }
}

@Composable
internal fun EpisodeCard(
    ep: Episode,
    progress: WatchProgressEntity?,
    compact: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // Watched fraction for the bar, clamped to 0..1. For example, a position of 30000 ms with a
    // duration of 120000 ms gives 0.25. A zero duration gives null, so no bar is drawn.
    val fraction = progress?.let { p ->
        if (p.durationMs > 0) (p.positionMs.toFloat() / p.durationMs.toFloat()).coerceIn(0f, 1f) else null
    }
    FocusableCard(
        modifier = modifier,
        onClick = onClick,
        containerColor = AppColors.surface.copy(alpha = 0.85f),
        focusScale = 1.04f,
    ) {
        // Thumbnail placeholder with a watch-progress bar along the bottom edge.
        val thumb: @Composable (Modifier) -> Unit = { m ->
            Box(
                m.aspectRatio(16f / 9f)
                    .clip(RoundedCornerShape(8.dp))
                    .background(AppColors.surfaceRaised),
            ) {
                Text(
                    "E${ep.number}",
                    color = AppColors.onSurfaceDim,
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.align(Alignment.Center),
                )
                // The bar's width is the watched fraction of the thumbnail's width, pinned to its
                // bottom-left.
                fraction?.let { f ->
                    Box(
                        Modifier
                            .align(Alignment.BottomStart)
                            .fillMaxWidth(f)
                            .height(3.dp)
                            .background(AppColors.onSurface),
                    )
                }
            }
        }
        // The thumbnail and title are built as lambdas so both layouts below can place them with
        // different modifiers.
        val text: @Composable (Modifier) -> Unit = { m ->
            Text(
                episodeLabel(ep),
                modifier = m,
                color = AppColors.onSurface,
                style = if (compact) MaterialTheme.typography.bodyMedium else MaterialTheme.typography.titleSmall,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Compact cards lay out as a row for the vertical list; otherwise as a column for the
        // horizontal row.
        if (compact) {
            // Horizontal list item: thumbnail left, title right.
            Row(
                modifier = Modifier.padding(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                thumb(Modifier.width(140.dp))
                Spacer(Modifier.width(12.dp))
                // The weight gives the title all width left after the 140dp thumbnail and the 12dp
                // gap.
                text(Modifier.weight(1f))
            }
        } else {
            Column(Modifier.padding(10.dp)) {
                thumb(Modifier.fillMaxWidth())
                Spacer(Modifier.height(8.dp))
                text(Modifier.fillMaxWidth())
            }
        }
    }
}
