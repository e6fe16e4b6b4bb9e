/*
 * Builds the browse screen for one VOD kind from the state of a kind-bound view model: categories,
 * selected id, entries, loading, query, sync progress and a total. On the TV layout a category
 * column sits beside a header and poster grid, and focus moves between them through two
 * FocusRequesters, with a 350 ms debounce before a focused category is selected. The compact
 * layout uses a chip row that selects on focus instead. The grid shows posters when there are
 * entries and otherwise one message chosen from ordered cases. Lazy-list extensions build the
 * cards and tiles, and small functions repeat the back and favorite-toast logic over State
 * holders.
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
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.NewReleases
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.PlatformContext
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.weldarix.player.compat.BackHandler
import com.weldarix.player.compat.Context
import com.weldarix.player.compat.LocalContext
import com.weldarix.player.compat.Toast
import com.weldarix.player.di.hiltViewModel
import com.weldarix.player.domain.VodItem
import com.weldarix.player.domain.VodKind
import com.weldarix.player.ui.components.FocusableCard
import com.weldarix.player.ui.components.FullScreenMessage
import com.weldarix.player.ui.components.IconAction
import com.weldarix.player.ui.components.TvTextField
import com.weldarix.player.ui.components.focusSurface
import com.weldarix.player.ui.components.isTouchMode
import com.weldarix.player.ui.theme.AppColors
import com.weldarix.player.ui.theme.isCompact
import java.text.NumberFormat
import kotlinx.coroutines.delay

/** Browse screen for one kind of VOD: category list, header with actions, and the poster grid or a message. */
@Composable
fun VodBrowser(
    kind: VodKind,
    onOpen: (VodItem) -> Unit,
    onOpenMenu: () -> Unit, // DPAD_LEFT from the category column
    modifier: Modifier = Modifier,
) {
    // The key carries the kind name, so each VodKind asks for its own keyed view model rather than
    // sharing one across kinds.
    val vm: VodBrowserViewModel = hiltViewModel(key = "vod-${kind.name}")
    // Keyed on kind, so bind runs again only when the kind changes, not on every recomposition.
    LaunchedEffect(kind) { vm.bind(kind) }

    val categories by vm.categories.collectAsStateWithLifecycle()
    val selected by vm.selected.collectAsStateWithLifecycle()
    val entries by vm.entries.collectAsStateWithLifecycle()
    val loading by vm.loading.collectAsStateWithLifecycle()
    val query by vm.query.collectAsStateWithLifecycle()
    val sync by vm.sync.collectAsStateWithLifecycle()
    val total by vm.total.collectAsStateWithLifecycle()
    val context = LocalContext.current

    val compact = isCompact()
    // Touch mode only changes the favorites hint, between long-press and hold-OK wording.
    val touch = isTouchMode()
    // Attached only to the first category row on the TV layout; it is requested at start and when
    // back is pressed from the grid.
    val categoryFocus = remember { FocusRequester() }
    // Attached to the first poster tile; clicking a category row moves focus here.
    val gridFocus = remember { FocusRequester() }
    // Set by the grid box's onFocusChanged; the back handler reads it to choose between returning
    // to the category column and opening the menu.
    var gridHasFocus by remember { mutableStateOf(false) }
    // Written by the TV category column on each focus change; it stays null until a category gains
    // focus, and compact chips never write it because they select directly.
    var pendingCategory by remember { mutableStateOf<String?>(null) }
    // Debounce: apply the last focused category after a short pause.
    LaunchedEffect(pendingCategory) {
        // The initial null returns at once, so nothing is selected before any category has had
        // focus.
        val id = pendingCategory ?: return@LaunchedEffect
        // A new pendingCategory cancels this effect and restarts it, so only a value that stays
        // put for 350 ms reaches select: stepping through three categories at 100 ms each selects
        // just the third.
        delay(350)
        vm.select(id)
    }

    // Back: exit search first; from the grid return to the column; otherwise open the menu.
    BackHandler(query != null || !compact) {
        // The handler is enabled only during a search or on the TV layout, so on compact with no
        // search back passes through, and the else branch is reached only on the TV layout.
        when {
            query != null -> vm.setQuery(null)
            // requestFocus throws when the requester is not attached, as when the first category
            // row, the only one holding categoryFocus, is scrolled out of the column; runCatching
            // turns that into a no-op.
            gridHasFocus -> runCatching { categoryFocus.requestFocus() }
            else -> onOpenMenu()
        }
    }

    // While searching the label reads Search; a selected id with no matching category yields an
    // empty label.
    val selectedLabel = if (query != null) "Search"
    else categories.firstOrNull { it.id == selected }?.label.orEmpty()

    // Long-press toggles the favorite and shows the same toast whether the item was added or
    // removed.
    val longPress: (VodItem) -> Unit = { item ->
        vm.toggleFavorite(item)
        Toast.makeText(context, "Favorites updated", Toast.LENGTH_SHORT).show()
    }

    val header: @Composable () -> Unit = {
        Row(
            Modifier.fillMaxWidth().padding(bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(kind.plural, style = MaterialTheme.typography.headlineSmall, color = AppColors.onSurface)
                // The count is the number of grid entries and is hidden while loading;
                // NumberFormat groups digits by the device locale, so 1234 shows as 1,234 in an
                // English locale.
                Text(
                    selectedLabel + if (!loading) "  ·  ${NumberFormat.getIntegerInstance().format(entries.size)}" else "",
                    style = MaterialTheme.typography.titleSmall,
                    color = AppColors.onSurfaceDim,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            // sync.count appears as a running tally only while a sync is in progress.
            if (sync.running) {
                Text(
                    "Updating… ${NumberFormat.getIntegerInstance().format(sync.count)}",
                    style = MaterialTheme.typography.labelLarge,
                    color = AppColors.onSurfaceDim,
                    modifier = Modifier.padding(end = 12.dp),
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                if (query == null)
                    // An empty string opens search mode with no text and null closes it, so the
                    // header, back handler and grid all test query against null rather than blank.
                    IconAction(Icons.Filled.Search, "Search", onClick = { vm.setQuery("") })
                else
                    IconAction(Icons.Filled.Close, "Close search", onClick = { vm.setQuery(null) })
                // Refresh only starts an update through the view model and confirms it with a
                // toast; no result is awaited here.
                IconAction(
                    Icons.Filled.Refresh,
                    "Update ${kind.plural.lowercase()}",
                    onClick = {
                        vm.refresh()
                        Toast.makeText(
                            context,
                            "Updating ${kind.plural.lowercase()} from your provider…",
                            Toast.LENGTH_SHORT,
                        ).show()
                    },
                )
            }
        }
        if (query != null) {
            // query is non-null in this branch, but Kotlin does not smart-cast a delegated
            // property, so the fallback is needed for the type.
            TvTextField(
                query ?: "",
                { vm.setQuery(it) },
                "Search ${kind.plural.lowercase()}",
                Modifier.fillMaxWidth().padding(bottom = 12.dp),
                startEditing = true,
            )
        }
    }

    // hasFocus is true while the box or any poster inside it holds focus, which is what the back
    // handler needs to know.
    val grid: @Composable (Modifier) -> Unit = { m ->
        Box(m.onFocusChanged { gridHasFocus = it.hasFocus }, contentAlignment = Alignment.TopStart) {
            // Case order decides the message: entries win even during loading or a sync, and the
            // sync and error cases show only while total is 0 or below. With a sync running, total
            // 500 and an empty category, every earlier check fails and the final else explains the
            // empty category.
            when {
                entries.isNotEmpty() -> PosterGrid(
                    entries, compact, onOpen,
                    longPress,
                    gridFocus,
                    { if (!compact) runCatching { categoryFocus.requestFocus() } },
                    if (query == null && selected == "CONTINUE") vm::removeContinue else null,
                )
                loading ->
                    FullScreenMessage("Loading…")
                sync.running && total <= 0 ->
                    FullScreenMessage(
                        "Loading ${kind.plural.lowercase()} from your provider…",
                        "${NumberFormat.getIntegerInstance().format(sync.count)} so far. This takes a minute or two the first time.",
                    )
                sync.error != null && total <= 0 ->
                    FullScreenMessage(
                        "Couldn't load ${kind.plural.lowercase()}", sync.error,
                    ) {
                        IconAction(Icons.Filled.Refresh, "Try again", onClick = { vm.refresh() })
                    }
                // Blank covers an empty or whitespace-only query, both treated as nothing typed
                // yet.
                query != null ->
                    FullScreenMessage(if (query.isNullOrBlank()) "Type to search" else "Nothing found")
                // total == 0 is checked before the per-category messages, so when it is zero the
                // playlist-wide message wins over them.
                total == 0 ->
                    FullScreenMessage(
                        "No ${kind.plural.lowercase()} in your playlists",
                        "Xtream playlists include them automatically. M3U entries with /movie/ or /series/ links also appear here.",
                    ) {
                        IconAction(Icons.Filled.Refresh, "Check again", onClick = { vm.refresh() })
                    }
                else -> FullScreenMessage(
                    when (selected) { "CONTINUE" -> "Nothing to continue"; "FAVORITES" -> "No favorites yet"; else -> "Nothing here" },
                    when (selected) {
                        "CONTINUE" -> "What you start watching appears here."
                        "FAVORITES" -> if (touch) "Long-press a poster to add it." else "Hold OK on a poster to add it."
                        else -> null
                    },
                )
            }
        }
    }

    // Compact layout stacks header, a horizontal chip row and the grid; chips get
    // FocusRequester.Default, which CategoryRow treats as no requester, and they select on focus
    // without the debounce.
    if (compact) {
        Column(modifier) {
            header()
            LazyRow(
                Modifier.fillMaxWidth().padding(bottom = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                items(categories, key = { it.id }) {
                    CategoryRow(
                        id = it.id, label = it.label, count = it.count, special = false,
                        selected = query == null && selected == it.id,
                        focusRequester = FocusRequester.Default, onFocus = vm::select, moveRight = {},
                    )
                }
            }
            // weight(1f) gives the grid whatever height the header and chip row leave.
            grid(Modifier.weight(1f).fillMaxWidth())
        }
    } else {
        Row(modifier) {
            // Category column. DPAD_LEFT hands focus to the main sidebar.
            LazyColumn(
                Modifier
                    .width(250.dp)
                    .fillMaxHeight()
                    .background(AppColors.surface, RoundedCornerShape(10.dp))
                    .padding(8.dp)
                    .onPreviewKeyEvent {
                        // The preview handler sees the key before the rows do, so Left on key-down
                        // anywhere in the column is consumed and opens the menu, while key-up
                        // passes through.
                        if (it.type == KeyEventType.KeyDown && it.key == Key.DirectionLeft) {
                            onOpenMenu(); true
                        } else false
                    },
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                // Only the row at index 0 takes categoryFocus, so initial focus and back from the
                // grid land on the first category, not the selected one. A click records the id as
                // pending and then moves focus to the grid, so the selection still waits out the
                // debounce.
                itemsIndexed(categories, key = { _, category -> category.id }) { index, category ->
                    CategoryRow(
                        id = category.id, label = category.label, count = category.count, special = false,
                        selected = query == null && selected == category.id,
                        focusRequester = if (index == 0) categoryFocus else FocusRequester.Default,
                        onFocus = { pendingCategory = it },
                        moveRight = { runCatching { gridFocus.requestFocus() } },
                    )
                }
            }
            Spacer(Modifier.width(20.dp))
            // Here the header sits above the grid beside the column, so it spans only the grid's
            // width.
            Column(Modifier.weight(1f).fillMaxHeight()) {
                header()
                grid(Modifier.weight(1f).fillMaxWidth())
            }
        }
    }

    // Start with focus on the category column on the TV layout.
    LaunchedEffect(Unit) { delay(50); runCatching { if (!compact) categoryFocus.requestFocus() } }
}

/**
 * Constant names double as category ids: CategoryRow turns an id into a constant by name, and the
 * grid compares selected against the CONTINUE and FAVORITES strings.
 */
internal enum class Special(val label: String) {
    FAVORITES("Favorites"),
    RECENT("Recently added"),
    CONTINUE("Continue watching"),
}
/**
 * A null count hides the number on the card, and a null special means no leading icon.
 */
internal data class VodCategory(val id: String, val label: String, val count: Int?, val special: Special? = null)

// A card for one VOD category with an optional special icon, a label and a count.
@Composable
internal fun CategoryCard(c: VodCategory, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    FocusableCard(onClick = onClick, selected = selected, modifier = modifier) {
        Row(modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            // Each special kind gets an 18 dp icon; a plain category has none and also skips the
            // spacer after it, so its label starts at the card's padding.
            when (c.special) {
                Special.FAVORITES -> Icon(Icons.Filled.Star, null, Modifier.size(18.dp))
                Special.RECENT -> Icon(Icons.Filled.NewReleases, null, Modifier.size(18.dp))
                Special.CONTINUE -> Icon(Icons.Filled.History, null, Modifier.size(18.dp))
                null -> {}
            }
            if (c.special != null) Spacer(Modifier.width(10.dp))
            // weight with fill set to false lets a long label shrink and ellipsize while a short
            // one keeps its size, leaving room for the count.
            Text(c.label, modifier = Modifier.weight(1f, fill = false), overflow = TextOverflow.Ellipsis, maxLines = 1, style = MaterialTheme.typography.titleSmall)
            // A count of 0 is still shown; only null hides it.
            c.count?.let {
                Spacer(Modifier.width(10.dp))
                Text(NumberFormat.getIntegerInstance().format(it), style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

/**
 * Hosts the poster tiles in a lazy adaptive grid whose scroll state survives recomposition;
 * posterGridContent fills it.
 */
@Composable
private fun PosterGrid(
    entries: List<GridEntry>,
    compact: Boolean,
    onOpen: (VodItem) -> Unit,
    onLongPress: (VodItem) -> Unit,
    focus: FocusRequester,
    onLeftEdge: () -> Unit,
    onRemove: ((VodItem) -> Unit)? = null,
) {
    val gridState: LazyGridState = rememberLazyGridState()
    // When the first key changes, as with a new category or new search results, the grid scrolls
    // back to the top; a refresh that keeps the same first item keeps the scroll position.
    val first = entries.firstOrNull()?.item?.key
    // Jump back to the top whenever the first entry changes
    LaunchedEffect(first) { gridState.scrollToItem(0) }
    // Adaptive fits as many columns of at least min as the width allows: in an 800 dp wide TV
    // grid, 792 dp after padding, (792 + 14) / (118 + 14) gives 6 columns.
    val min = if (compact) 104.dp else 118.dp
    val columns = GridCells.Adaptive(min)
    LazyVerticalGrid(
        columns = columns,
        modifier = Modifier.fillMaxSize(),
        state = gridState,
        contentPadding = PaddingValues(
            start = 4.dp,
            top = 4.dp,
            end = 4.dp,
            bottom = 24.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        content = {
            posterGridContent(
                entries = entries,
                first = first,
                focus = focus,
                onRemove = onRemove,
                onOpen = onOpen,
                onLongPress = onLongPress,
                scope = this,
            )
        },
    )
}

/** One poster of a grid or shelf; a continue entry also carries its watched share (0..1) and episode label. */
data class GridEntry(val item: VodItem, val progress: Float? = null, val subtitle: String? = null)

// A category of the column (or a chip of the compact row): focusing it reports its id, clicking it
// also moves on to the grid.
@Composable
internal fun CategoryRow(
    id: String,
    label: String,
    count: Int?,
    special: Boolean,
    selected: Boolean,
    focusRequester: FocusRequester,
    onFocus: (String) -> Unit,
    moveRight: () -> Unit,
) {
    /**
     * When special is true the id must equal a Special constant name, since valueOf throws
     * IllegalArgumentException otherwise; every call in this file passes false. Focus reports the
     * id through onFocusChanged, and a click reports it again before calling moveRight.
     */
    CategoryCard(
        VodCategory(id, label, count, if (special) Special.valueOf(id) else null),
        selected,
        { onFocus(id); moveRight() },
        Modifier
            .fillMaxWidth()
            .then(if (focusRequester != FocusRequester.Default) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged { if (it.isFocused) onFocus(id) },
    )
}

// Content of the poster grid: the tiles of posterItems, reporting the entries' titles.
internal fun posterGridContent(
    entries: List<GridEntry>,
    first: String?,
    focus: FocusRequester,
    onRemove: ((VodItem) -> Unit)?,
    onOpen: (VodItem) -> Unit,
    onLongPress: (VodItem) -> Unit,
    scope: LazyGridScope,
) {
    // Adapts the VodItem callbacks to the GridEntry ones posterItems expects; a null onRemove
    // stays null, which keeps the tiles non-removable.
    scope.posterItems(
        entries, first, focus,
        onRemove?.let { remove -> { entry: GridEntry -> remove(entry.item) } },
        { onOpen(it.item) },
        { onLongPress(it.item) },
    )
}

// A 2:3 poster with the title under it. A continue entry adds a progress bar and its episode
// label; a removable poster shows a remove mark, since holding it removes it.
@Composable
fun PosterCard(
    entry: GridEntry,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    modifier: Modifier = Modifier,
    removable: Boolean = false,
) {
    Column(modifier) {
        // aspectRatio 2:3 derives the tile height from the cell width, so a 120 dp cell gives a
        // 180 dp poster.
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .focusSurface(RoundedCornerShape(8.dp), AppColors.surfaceRaised, onClick, onLongClick, focusScale = 1.05f),
        ) {
            // The name shows while the image loads, and alone when there is no poster.
            Text(
                entry.item.name,
                modifier = Modifier.align(Alignment.Center).padding(8.dp),
                color = AppColors.onSurfaceDim,
                style = MaterialTheme.typography.labelMedium,
                textAlign = TextAlign.Center,
                maxLines = 4,
            )
            val poster = entry.item.poster
            // The name is drawn first, so a loaded image covers it in the Box; a null or blank URL
            // makes no image request at all.
            if (!poster.isNullOrBlank()) {
                // The request is rebuilt only when the URL changes and asks Coil to decode at 240
                // by 360 pixels, the same 2:3 ratio as the tile.
                val request = remember(poster) {
                    ImageRequest.Builder(PlatformContext.INSTANCE).data(poster).size(240, 360).crossfade(true).build()
                }
                AsyncImage(request, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            }
            // progress is a fraction of the tile width: 0.25 fills a quarter of the 4 dp bar over
            // its darkened track.
            entry.progress?.let {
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
            // The mark is only visual; posterItems is what makes a long press remove when a
            // remover is present.
            if (removable) {
                Icon(
                    Icons.Filled.Close,
                    "Remove",
                    Modifier
                        .align(Alignment.TopEnd)
                        .padding(4.dp)
                        .size(20.dp)
                        .background(AppColors.scrim, CircleShape),
                    tint = Color.White,
                )
            }
        }
        // The title also appears below the tile in up to two lines, whether or not the poster
        // loaded.
        Text(
            entry.item.name,
            modifier = Modifier.padding(top = 6.dp),
            color = AppColors.onSurface,
            style = MaterialTheme.typography.labelLarge,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // The episode label line appears only when the entry has a subtitle.
        entry.subtitle?.let {
            Text(it, color = AppColors.onSurfaceDim, style = MaterialTheme.typography.labelSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

// Back/Menu CHAIN: first close an active search, THEN step back out one layer:
// grid → category rail → the home side-menu. The grid → rail step is a guarded
// requestFocus, so a detached rail FocusRequester cannot crash the handler.
internal fun handleBack(
    vm: VodBrowserViewModel,
    onOpenMenu: () -> Unit,
    query: State<String?>,
    gridHasFocus: MutableState<Boolean>,
    categoryFocus: FocusRequester,
) {
    // Same order as the back handler in VodBrowser, but it reads State holders, so it uses the
    // values current at the moment of the call.
    if (query.value != null) {
        vm.setQuery(null)
    } else if (gridHasFocus.value) {
        runCatching { categoryFocus.requestFocus() }
    } else {
        onOpenMenu()
    }
}

/**
 * wasFavorite is the state before toggling, so the message names the change the toggle made.
 */
fun favLabel(wasFavorite: Boolean) =
    if (wasFavorite) "Removed from Favorites" else "Added to Favorites"

// Toggle favourite from the GRID; a small toast confirms the add/remove.
internal fun cardFavToggle(vm: VodBrowserViewModel, context: Context, item: VodItem) {
    // isFavorite is read before toggleFavorite so the toast describes the change; reading it
    // afterwards would give the opposite message.
    val fav = vm.isFavorite(item)
    vm.toggleFavorite(item)
    Toast.makeText(context, favLabel(fav), Toast.LENGTH_SHORT).show()
}

// Category row: one card per category, keyed by the category id.
internal fun LazyListScope.categoryRow(
    categories: State<List<VodCategory>>,
    vm: VodBrowserViewModel,
    selected: State<String?>,
    query: State<String?>,
) {
    // Keys must be unique, since the lazy list throws on a repeated category id. Selection here
    // compares ids only, without the search check VodBrowser applies.
    items(categories.value, key = { it.id }) { c ->
        CategoryCard(
            c = c,
            selected = c.id == selected.value,
            onClick = {
                if (query.value != null) vm.setQuery(null) // fresh per-category search field
                vm.select(c.id)
            },
        )
    }
}

// Left column: category items keyed by id. The selected card owns the rail FocusRequester;
// picking a category records it as pending so focus can follow into the grid once it loads.
internal fun LazyListScope.categoryColumn(
    categories: State<List<VodCategory>>,
    vm: VodBrowserViewModel,
    categoryFocus: FocusRequester,
    selected: State<String?>,
    query: State<String?>,
    gridFocus: FocusRequester,
    pendingCategory: MutableState<String?>,
) {
    // Clicking the card already selected sends focus into the grid; any other card clears a
    // search, selects at once and also stores its id in pendingCategory.
    items(categories.value, key = { it.id }) { c ->
        val isSelected = c.id == selected.value
        // Only the selected card gets categoryFocus, so when no category matches the selected id,
        // no card holds it and a request for it fails inside runCatching elsewhere.
        CategoryCard(
            c = c,
            selected = isSelected,
            onClick = {
                if (isSelected) {
                    runCatching { gridFocus.requestFocus() }
                } else {
                    if (query.value != null) vm.setQuery(null)
                    vm.select(c.id)
                    pendingCategory.value = c.id
                }
            },
            modifier = if (isSelected) Modifier.focusRequester(categoryFocus) else Modifier,
        )
    }
}

// ---- Grid -----------------------------------------------------------------
// Poster tiles keyed by the item key. The `first` tile carries the grid FocusRequester.
internal fun LazyGridScope.posterItems(
    entries: List<GridEntry>,
    first: String?,
    focus: FocusRequester,
    onRemove: ((GridEntry) -> Unit)?,
    onOpen: (GridEntry) -> Unit,
    onLongPress: (GridEntry) -> Unit,
) {
    // Item keys must be unique across the entries, as the lazy grid throws on a repeated key. A
    // long press removes when onRemove is given and otherwise goes to onLongPress, never both.
    items(entries, key = { it.item.key }) { entry ->
        PosterCard(
            entry = entry,
            onClick = { onOpen(entry) },
            onLongClick = { if (onRemove != null) onRemove(entry) else onLongPress(entry) },
            modifier = if (entry.item.key == first) Modifier.focusRequester(focus) else Modifier,
            removable = onRemove != null,
        )
    }
}
