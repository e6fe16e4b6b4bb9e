/*
 * Builds the Home dashboard as one vertical lazy list of shelves, fed by the DashboardViewModel's
 * flows. Each flow is collected with lifecycle awareness. Some are unwrapped at once with by;
 * others are passed on as State, so the shelf that needs them reads the value. Sections are added
 * only when they have data, in a fixed order: account notice, featured game, further live games,
 * today's games, favourites, recents, continue watching, then the poster shelves. When every
 * section is empty, a placeholder takes their place. The composables below the screen are the
 * cards and shelf frames those items draw.
 */
package com.weldarix.player.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.NotificationsNone
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImage
import com.weldarix.player.compat.BackHandler
import com.weldarix.player.compat.LocalContext
import com.weldarix.player.data.repository.AccountStatus
import com.weldarix.player.data.repository.EpgRepository
import com.weldarix.player.di.hiltViewModel
import com.weldarix.player.domain.Channel
import com.weldarix.player.domain.ContinueItem
import com.weldarix.player.domain.GroupKey
import com.weldarix.player.domain.Program
import com.weldarix.player.domain.VodItem
import com.weldarix.player.ui.components.ChannelLogo
import com.weldarix.player.ui.components.FocusableCard
import com.weldarix.player.ui.components.ProgressBar
import com.weldarix.player.ui.components.TimeFormat
import com.weldarix.player.ui.components.TvButton
import com.weldarix.player.ui.components.focusSurface
import com.weldarix.player.ui.components.formatTime
import com.weldarix.player.ui.components.rememberNow
import com.weldarix.player.ui.theme.AppColors
import com.weldarix.player.ui.theme.isCompact

/**
 * The Home section: live sport, today's sport with reminders, favourite and recent channels,
 * continue watching, My List, recently viewed titles, the poster shelves and the account notice.
 */
@Composable
fun DashboardScreen(
    onPlay: (Channel, GroupKey) -> Unit,
    onOpenVod: (VodItem) -> Unit,
    openMenu: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: DashboardViewModel = hiltViewModel(),
) {
    // catalog is nullable; favs and recents below fall back to empty lists when it is null.
    val catalog by viewModel.catalog.collectAsStateWithLifecycle()
    val account by viewModel.account.collectAsStateWithLifecycle()
    // Kept as State rather than unwrapped, since it is only handed on. The value is read inside
    // the cards that show a programme, so a programme change recomposes those readers rather than
    // this whole function.
    val programs = viewModel.programs.collectAsStateWithLifecycle()
    val sport = viewModel.liveSport.collectAsStateWithLifecycle()
    val today by viewModel.sportsToday.collectAsStateWithLifecycle()
    val reminderKeys = viewModel.reminderKeys.collectAsStateWithLifecycle()
    val resume = viewModel.continueWatching.collectAsStateWithLifecycle()
    val shelves by viewModel.shelves.collectAsStateWithLifecycle()
    val myList by viewModel.myList.collectAsStateWithLifecycle()
    val recentlyViewed by viewModel.recentlyViewed.collectAsStateWithLifecycle()
    // A single now value is shared by every shelf, so all progress bars and LIVE checks on the
    // screen use the same instant.
    val now = rememberNow(30_000L)
    val compact = isCompact()
    val context = LocalContext.current
    val askNotifications = rememberReminderPermission()
    // Poster width in dp, as a Float: 110 on compact layouts, 150 otherwise. posterShelf gets it
    // converted to Dp, and the continue-watching shelf gets the Float.
    val posterWidth = if (compact) 110f else 150f
    val favs = catalog?.favorites.orEmpty()
    val recents = catalog?.recents.orEmpty()
    // The order here is the on-screen order of the poster shelves. Each title doubles as its lazy
    // item key in posterShelf, so titles must stay distinct from each other and from the fixed
    // keys such as "account" and "featured".
    val posters = listOf(
        "My List" to myList,
        "Recently viewed" to recentlyViewed,
        "Latest movies" to shelves.latestMovies,
        "Latest series" to shelves.latestSeries,
        "Recently added movies" to shelves.newMovies,
        "Recently added series" to shelves.newSeries,
        "Top rated movies" to shelves.topMovies,
        "Top rated series" to shelves.topSeries,
    )

    // Back, and Left past the first card of a shelf, go to the navigation menu. Compact layouts
    // have none, and there Back is left to the home shell.
    BackHandler(!compact) { openMenu() }

    // focusGroup makes the whole list one focus group, and onExit runs when focus tries to leave
    // it. Only a Left move opens the menu, so Up or Down past either end of the list does not.
    LazyColumn(
        modifier
            .focusProperties { onExit = { if (requestedFocusDirection == FocusDirection.Left) openMenu() } }
            .focusGroup(),
        verticalArrangement = Arrangement.spacedBy(24.dp),
    ) {
        // The notice appears only for a known account that is not active; a null account shows no
        // notice.
        val notice = account?.takeIf { !it.isActive }
        if (notice != null) item(key = "account") { with(AccountNoticeContent(notice, viewModel)) { invoke() } }
        // The first live game becomes the large featured card at the top.
        val first = sport.value.firstOrNull()
        if (first != null) item(key = "featured") { with(DashboardFeaturedLiveItem(first, now, compact, onPlay)) { invoke() } }
        // The live row needs more than one game; a single live game appears only as the featured
        // card.
        if (sport.value.size > 1) item(key = "sport") { with(SportShelfContent(sport, now, onPlay)) { invoke() } }
        // Today's games are added through an extension that also takes the reminder keys, the view
        // model, the permission request and the context, unlike the simpler shelves.
        if (today.isNotEmpty()) sportsShelfItem(today, now, reminderKeys, onPlay, viewModel, askNotifications, context)
        if (favs.isNotEmpty()) item(key = "favourites") { with(FavouriteShelfContent(favs, programs, now, onPlay)) { invoke() } }
        // Compact layouts add recents through recentsShelfItem and wider ones through
        // RecentChannelShelf; both get the same recents list and programmes.
        if (recents.isNotEmpty()) {
            if (compact) recentsShelfItem(recents, viewModel, programs, now, onPlay)
            else RecentChannelShelf(recents, now, programs, onPlay, viewModel)
        }
        // resume is read here only to skip an empty shelf; the State itself is handed to the
        // shelf.
        if (resume.value.isNotEmpty()) ContinueWatchingShelf(resume, viewModel, posterWidth, onOpenVod)
        // posterShelf adds nothing for an empty list, so the loop needs no check of its own.
        posters.forEach { (title, list) -> posterShelf(title, list, posterWidth.dp, onOpenVod) }
        // The placeholder needs every section empty, and an inactive-account notice alone counts
        // as content. The live row needs no separate term here, because it can only appear when
        // first is non-null.
        val nothing = notice == null && first == null && today.isEmpty() && favs.isEmpty() && recents.isEmpty() &&
            resume.value.isEmpty() && posters.all { it.second.isEmpty() }
        // The placeholder content is one shared lambda object, passed directly as the item's
        // content.
        if (nothing) item(key = "empty", content = DashboardPlaceholder.emptyMessage)
    }
}

/** A titled shelf whose [content] fills one horizontal row. */
@Composable
internal fun Shelf(title: String, content: LazyListScope.() -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(title, color = AppColors.onSurface, style = MaterialTheme.typography.titleMedium)
        // LazyRow composes only the cards in view, so a long shelf stays cheap. content is the
        // caller's list of row items.
        LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp), content = content)
    }
}

/** A row of posters opening their item; nothing is added for an empty list. */
private fun LazyListScope.posterShelf(title: String, list: List<VodItem>, width: Dp, onOpen: (VodItem) -> Unit) {
    // Returning before item() keeps an empty list from adding even its title.
    if (list.isEmpty()) return
    item(key = title) {
        Shelf(title) {
            // Each poster is keyed by its VodItem key, so focus and item state stay with the right
            // poster when the list changes.
            items(list.size, key = { list[it].key }) { PosterShelfItem(list, null, onOpen, width)(this, it) }
        }
    }
}

/** The current programme of [channel], looked up by its playlist and EPG id. */
internal fun programOf(programs: State<Map<String, Program>>, channel: Channel): Program? =
    channel.epgId?.let { programs.value[EpgRepository.key(channel.playlistId, it)] }

/** A channel with its current programme and progress; [onLongClick] comes from a removable wrapper. */
@Composable
internal fun ChannelCard(
    channel: Channel,
    program: Program?,
    nowMs: Long,
    onLongClick: (() -> Unit)? = null,
    onClick: () -> Unit,
) {
    // focusSurface comes before the padding, so the 12dp sits inside the clickable ring. A null
    // onLongClick leaves the card with no long press.
    Column(
        Modifier
            .width(220.dp)
            .focusSurface(RoundedCornerShape(10.dp), AppColors.surface, onClick, onLongClick)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            ChannelLogo(channel, size = 40.dp)
            Spacer(Modifier.width(10.dp))
            Text(
                channel.name,
                color = AppColors.onSurface,
                style = MaterialTheme.typography.titleSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Without a programme, the title line is kept with fallback text; only the progress bar is
        // left out.
        Text(
            program?.title ?: "No programme information",
            color = AppColors.onSurfaceDim,
            style = MaterialTheme.typography.bodySmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        if (program != null) ProgressBar(program.progress(nowMs), Modifier.fillMaxWidth())
    }
}

/** A small channel tile: the logo loaded from [logoKey], the name, the programme and its progress. */
@Composable
internal fun ChannelTile(channel: Channel, programTitle: String, logoKey: String?, progress: Float, onClick: () -> Unit) {
    // A fixed 140dp width keeps tiles the same size within a row.
    FocusableCard(onClick, Modifier.width(140.dp)) {
        Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Box(
                Modifier.size(48.dp).clip(RoundedCornerShape(6.dp)).background(AppColors.surfaceRaised),
                contentAlignment = Alignment.Center,
            ) {
                Text(channel.name.take(1).uppercase(), color = AppColors.onSurfaceDim, style = MaterialTheme.typography.labelLarge)
                // A null logoKey loads nothing, and the first letter stays on the tile.
                if (logoKey != null) {
                    AsyncImage(logoKey, null, Modifier.fillMaxSize().padding(2.dp), contentScale = ContentScale.Fit)
                }
            }
            Text(channel.name, color = AppColors.onSurface, style = MaterialTheme.typography.labelLarge, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(programTitle, color = AppColors.onSurfaceDim, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            ProgressBar(progress, Modifier.fillMaxWidth())
        }
    }
}

/** A continue-watching poster with its progress; [remove] is the long-press action. */
@Composable
internal fun ContinueCard(item: ContinueItem, width: Float, onOpenVod: (VodItem) -> Unit, remove: (() -> Unit)?) =
    ContinuePosterContent(item, onOpenVod, width)(remove)

/** A live programme in the "More of your games live" row. */
internal class SportItem(
    private val items: List<LiveNow>,
    private val now: Long,
    private val onPlay: (Channel, GroupKey) -> Unit,
) {
    // As an operator extension on LazyItemScope, it runs inside a lazy item and takes that item's
    // index, which must lie within items.
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val live = items[index]
        // Playback targets the channel's own group, as the featured card does.
        val onClick = remember(onPlay, live) { { onPlay(live.channel, GroupKey.Named(live.channel.group)) } }
        ChannelCard(live.channel, live.program, now, onClick = onClick)
    }
}

/** One of today's games: on now, or later with its reminder state. */
@Composable
internal fun SportCard(event: SportEvent, now: Long, reminded: Boolean, onClick: () -> Unit) {
    // A game counts as started once its start is at or before now. With a start equal to now it
    // already shows LIVE; one millisecond earlier it shows the day, the time and the bell.
    val started = event.program.start <= now
    Column(
        Modifier
            .width(240.dp)
            .focusSurface(RoundedCornerShape(10.dp), AppColors.surface, onClick)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                if (started) "LIVE" else "${TimeFormat.day(event.program.start)}  ${formatTime(event.program.start)}",
                color = if (started) AppColors.live else AppColors.onSurfaceDim,
                style = MaterialTheme.typography.labelMedium,
                modifier = Modifier.weight(1f),
            )
            // The reminder bell appears only for games that have not started.
            if (!started) {
                Icon(
                    if (reminded) Icons.Filled.NotificationsActive else Icons.Filled.NotificationsNone,
                    contentDescription = if (reminded) "Reminder set" else "Set reminder",
                    tint = if (reminded) AppColors.accent else AppColors.onSurfaceDim,
                    modifier = Modifier.size(18.dp),
                )
            }
        }
        Text(
            event.program.title,
            color = AppColors.onSurface,
            style = MaterialTheme.typography.titleSmall,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            event.channel.name,
            color = AppColors.onSurfaceDim,
            style = MaterialTheme.typography.bodySmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // A game not yet started has no progress to show, so its bar is left out.
        if (started) ProgressBar(event.program.progress(now), Modifier.fillMaxWidth())
    }
}

/** The first of the user's games on now, shown large at the top of Home. */
@Composable
internal fun FeaturedLive(live: LiveNow, now: Long, compact: Boolean, onClick: () -> Unit) {
    FocusableCard(onClick, Modifier.fillMaxWidth(), containerColor = AppColors.surfaceRaised) {
        Row(Modifier.padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
            // The logo is 56dp on compact layouts and 96dp otherwise, with the title style
            // shrinking to match.
            ChannelLogo(live.channel, size = if (compact) 56.dp else 96.dp)
            Spacer(Modifier.width(20.dp))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("LIVE NOW", color = AppColors.live, style = MaterialTheme.typography.labelMedium)
                Text(
                    live.program.title,
                    color = AppColors.onSurface,
                    style = if (compact) MaterialTheme.typography.titleLarge else MaterialTheme.typography.headlineSmall,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    "${live.channel.name}  ·  ${formatTime(live.program.start)} – ${formatTime(live.program.end)}",
                    color = AppColors.onSurfaceDim,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // now comes from the caller, so this bar moves on the same tick as the rest of
                // Home.
                ProgressBar(live.program.progress(now), Modifier.fillMaxWidth().padding(top = 8.dp))
            }
        }
    }
}

/** Banner for an account that is not active, with a retry of the status check. */
@Composable
internal fun AccountNotice(account: AccountStatus, onRetry: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .background(AppColors.surfaceRaised, RoundedCornerShape(12.dp))
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Filled.Warning, contentDescription = null, tint = AppColors.live)
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            // The status is lowercased into the sentence; e.g. status "Expired" on playlist "Home"
            // reads "Home: account expired".
            Text(
                "${account.playlistName}: account ${account.status.lowercase()}",
                color = AppColors.onSurface,
                style = MaterialTheme.typography.titleSmall,
            )
            // With an expiry, the line names the day the account is valid until; a null expiry
            // leaves only the warning sentence.
            Text(
                account.expiryEpochMs?.let { "Valid until ${TimeFormat.day(it)}. Channels may not play until the account is active." }
                    ?: "Channels may not play until the account is active.",
                color = AppColors.onSurfaceDim,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Spacer(Modifier.width(14.dp))
        // A plain TvButton without autoFocus, so the notice does not pull the focus away from the
        // shelves when it appears.
        TvButton("Retry", onRetry)
    }
}
