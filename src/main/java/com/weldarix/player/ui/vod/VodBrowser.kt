package com.weldarix.player.ui.vod

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldarix.player.compat.BackHandler
import com.weldarix.player.compat.LocalContext
import com.weldarix.player.compat.Toast
import com.weldarix.player.compat.hiltViewModel
import com.weldarix.player.domain.VodItem
import com.weldarix.player.domain.VodKind
import com.weldarix.player.ui.components.FullScreenMessage
import com.weldarix.player.ui.components.IconAction
import com.weldarix.player.ui.components.TvTextField
import com.weldarix.player.ui.components.isTouchMode
import com.weldarix.player.ui.theme.AppColors
import com.weldarix.player.ui.theme.isCompact
import kotlinx.coroutines.delay
import java.text.NumberFormat

/** Browse screen for one kind of VOD: category list, header with actions, and the poster grid or a message. */
@Composable
fun VodBrowser(
    kind: VodKind,
    onOpen: (VodItem) -> Unit,
    onOpenMenu: () -> Unit, // DPAD_LEFT from the category column
    modifier: Modifier = Modifier,
) {
    // Keying by kind gives each kind its own view model instance, so switching kinds does not
    // reuse another kind's categories or entries.
    val vm: VodBrowserViewModel = hiltViewModel(key = "vod-${kind.name}")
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
    val touch = isTouchMode()
    val categoryFocus = remember { FocusRequester() }
    val gridFocus = remember { FocusRequester() }
    var gridHasFocus by remember { mutableStateOf(false) }
    var pendingCategory by remember { mutableStateOf<String?>(null) }
    // Debounce: apply the last focused category after a short pause.
    LaunchedEffect(pendingCategory) {
        val id = pendingCategory ?: return@LaunchedEffect
        // A new pendingCategory restarts this effect and cancels the pending delay, so only a
        // category that keeps focus for 350 ms is selected. Scrolling quickly through the column
        // therefore loads nothing in between.
        delay(350)
        vm.select(id)
    }

    // Back: exit search first; from the grid return to the column; otherwise open the menu.
    BackHandler(query != null || !compact) {
        when {
            query != null -> vm.setQuery(null)
            // requestFocus throws when the requester is not attached to a node. categoryFocus sits
            // only on the first row, which the lazy column can dispose once it scrolls away.
            gridHasFocus -> runCatching { categoryFocus.requestFocus() }
            else -> onOpenMenu()
        }
    }

    // While searching, the header shows "Search" instead of the selected category's label. An
    // unknown selected id gives an empty label.
    val selectedLabel = if (query != null) "Search"
    else categories.firstOrNull { it.id == selected }?.label.orEmpty()

    val longPress: (VodItem) -> Unit = { item ->
        vm.toggleFavorite(item)
        Toast.makeText(context, "Favorites updated", 0).show()
    }

    val header: @Composable () -> Unit = {
        Row(
            Modifier.fillMaxWidth().padding(bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(kind.plural, style = MaterialTheme.typography.headlineSmall, color = AppColors.onSurface)
                // The count is hidden while loading so a stale or partial size is not shown. For
                // example, 12345 entries format as "12,345" in an English locale.
                Text(
                    selectedLabel + if (!loading) "  ·  ${NumberFormat.getIntegerInstance().format(entries.size)}" else "",
                    style = MaterialTheme.typography.titleSmall,
                    color = AppColors.onSurfaceDim,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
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
                    IconAction(Icons.Filled.Search, "Search", onClick = { vm.setQuery("") })
                else
                    IconAction(Icons.Filled.Close, "Close search", onClick = { vm.setQuery(null) })
                IconAction(
                    Icons.Filled.Refresh,
                    "Update ${kind.plural.lowercase()}",
                    onClick = {
                        vm.refresh()
                        Toast.makeText(
                            context,
                            "Updating ${kind.plural.lowercase()} from your provider…",
                            0,
                        ).show()
                    },
                )
            }
        }
        if (query != null) {
            TvTextField(
                query ?: "",
                { vm.setQuery(it) },
                "Search ${kind.plural.lowercase()}",
                Modifier.fillMaxWidth().padding(bottom = 12.dp),
                autoFocus = true,
            )
        }
    }

    val grid: @Composable (Modifier) -> Unit = { m ->
        Box(m.onFocusChanged { gridHasFocus = it.hasFocus }, contentAlignment = Alignment.TopStart) {
            // Order matters here. Entries win even during loading or sync. The sync messages apply
            // only while total is at most zero. A query is handled before total == 0, so an empty
            // search never shows the empty-playlist hint.
            when {
                entries.isNotEmpty() -> PosterGrid(
                    entries, compact, onOpen,
                    longPress,
                    gridFocus,
                    { if (!compact) runCatching { categoryFocus.requestFocus() } },
                    if (query == null && selected == "CONTINUE") vm::removeFromContinue else null,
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
                query != null ->
                    FullScreenMessage(if (query.isNullOrBlank()) "Type to search" else "Nothing found")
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

    if (compact) {
        Column(modifier) {
            header()
            LazyRow(
                Modifier.fillMaxWidth().padding(bottom = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // The compact layout selects on focus with no debounce and no shared focus
                // requester. Back never moves focus back to these chips.
                items(categories, key = { it.id }) {
                    CategoryRow(
                        id = it.id, label = it.label, count = it.count, special = false,
                        selected = query == null && selected == it.id,
                        focusRequester = FocusRequester.Default, onFocus = vm::select, moveRight = {},
                    )
                }
            }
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
                        // Consuming DirectionLeft before the rows see it means every row hands off
                        // to the menu, not just the first one.
                        if (it.type == KeyEventType.KeyDown && it.key == Key.DirectionLeft) {
                            onOpenMenu(); true
                        } else false
                    },
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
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
            Column(Modifier.weight(1f).fillMaxHeight()) {
                header()
                grid(Modifier.weight(1f).fillMaxWidth())
            }
        }
    }

    // Start with focus on the category column on the TV layout.
    LaunchedEffect(Unit) { delay(50); runCatching { if (!compact) categoryFocus.requestFocus() } }
}
