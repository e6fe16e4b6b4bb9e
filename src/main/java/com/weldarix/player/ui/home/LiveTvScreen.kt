/*
 * Draws the Live TV section, reading the channel catalog and the playback session from the home
 * view model and the chosen group from a guide view model. The catalog decides what shows first: a
 * loading message while it is null, an add-playlist prompt when it is empty, and otherwise the
 * guide grid with a preview strip or side panel. A group list slides in over the grid. Choosing a
 * locked group stores it as pending in `unlockGroup`, which opens a PIN dialog; a right PIN routes
 * through `unlockLiveTvGroup`. Choosing any other group writes it to `guideVm.group`, which drives
 * the grid. `groupsOpen`, `unlockGroup`, `gridFocus` and the guide view model's group are the
 * state these pieces share.
 */
package com.weldarix.player.ui.home

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.FolderOff
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldarix.player.compat.BackHandler
import com.weldarix.player.domain.Channel
import com.weldarix.player.domain.ChannelCatalog
import com.weldarix.player.domain.GroupKey
import com.weldarix.player.ui.components.FocusableCard
import com.weldarix.player.ui.components.FullScreenMessage
import com.weldarix.player.ui.components.SettingRow
import com.weldarix.player.ui.components.TvButton
import com.weldarix.player.ui.components.TvDialog
import com.weldarix.player.ui.components.TvTextField
import com.weldarix.player.ui.guide.GuideGrid
import com.weldarix.player.ui.guide.GuideViewModel
import com.weldarix.player.ui.theme.AppColors
import com.weldarix.player.ui.theme.isCompact

/**
 * The Live TV section: the channels of the chosen group in the guide grid, the group list (locked
 * groups ask for the parental PIN), the inline preview and the channel options.
 *
 * Choosing a channel previews it; choosing the previewed channel again opens it full screen.
 */
@Composable
fun LiveTvScreen(
    viewModel: HomeViewModel,
    onPlay: (Channel, GroupKey) -> Unit,
    onAddPlaylist: () -> Unit,
    onOpenSettings: () -> Unit,
    openMenu: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Built once through `guideViewModelFactory` by the androidx `viewModel` initializer and
    // reused for the same owner, so the chosen group survives recomposition.
    val guideVm: GuideViewModel =
        androidx.lifecycle.viewmodel.compose.viewModel { guideViewModelFactory(this) as GuideViewModel }
    val catalog by viewModel.catalog.collectAsStateWithLifecycle()
    // Kept as a `State` rather than a delegated value because the same object is handed to
    // `LiveTvScreenGroupItem`.
    val groupState = guideVm.group.collectAsStateWithLifecycle()
    val manager by viewModel.session.manager.collectAsStateWithLifecycle()
    val current by viewModel.session.current.collectAsStateWithLifecycle()
    val nowNext by viewModel.session.nowNext.collectAsStateWithLifecycle()
    val compact = isCompact()
    // Both are kept as `MutableState` objects, not delegates, because helpers outside this
    // composable write to them.
    val groupsOpen = remember { mutableStateOf(false) }
    // Holds the route of a locked group that is waiting for its PIN; null means no PIN dialog is
    // shown.
    val unlockGroup = remember { mutableStateOf<String?>(null) }
    // Holds the channel whose options dialog is open; setting it back to null closes the dialog.
    var options by remember { mutableStateOf<Channel?>(null) }
    val gridFocus = remember { FocusRequester() }
    val groupFocus = remember { FocusRequester() }

    // Back closes the group list, else goes to the navigation menu; compact layouts have no menu, so
    // there Back is left to the home shell.
    BackHandler(groupsOpen.value || !compact) { if (groupsOpen.value) groupsOpen.value = false else openMenu() }

    // A local copy lets the null check smart-cast, which a delegated property cannot do.
    val cat = catalog
    if (cat == null) {
        FullScreenMessage("Loading channels…")
        return
    }
    // A loaded but empty catalog offers the first playlist; the early return skips the grid and
    // dialogs entirely.
    if (cat.isEmpty) {
        FullScreenMessage("No channels yet", "Add a playlist to start watching.") {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                TvButton("Add playlist", onAddPlaylist, icon = Icons.Filled.Add, primary = true, autoFocus = true)
                TvButton("Settings", onOpenSettings, icon = Icons.Filled.Settings)
            }
        }
        return
    }

    val group = groupState.value
    // Recomputed only when the catalog or the group changes, not on every recomposition.
    val channels = remember(cat, group) { cat.channelsFor(group) }
    // The fixed entries come first, then the locked-adult entry only when the catalog has one,
    // then the named groups in catalog order. For example, groups News and Sports with adult
    // locked give All, Favorites, Recent, AdultLocked, News, Sports.
    val groups = remember(cat) {
        listOf(GroupKey.All, GroupKey.Favorites, GroupKey.Recent) +
            (if (cat.adultLocked) listOf(GroupKey.AdultLocked) else emptyList()) +
            cat.groups.map { GroupKey.Named(it) }
    }
    val mgr = manager
    val playing = current
    // The preview exists only while the session has both a manager and a current channel.
    val previewing = mgr != null && playing != null
    // While the preview shows, the session keeps its player.
    if (previewing) {
        // Because this effect sits inside the `if`, it leaves the composition when the preview
        // stops. Its dispose result then runs, as returned by `LiveTvScreenPreviewDispose`.
        DisposableEffect(viewModel) {
            viewModel.session.setPreviewVisible(true)
            LiveTvScreenPreviewDispose(viewModel)
        }
        // Back from the full player, whose exit stopped the shared player: once Home is resumed
        // (its transition over), the preview plays again.
        LifecycleResumeEffect(viewModel) { viewModel.session.restore(); onPauseOrDispose { } }
    }
    // The first choice of a channel previews it and the second opens it full screen. With channel
    // 7 previewing, choosing 7 calls `onPlay`, while choosing 9 plays 9 in the preview and records
    // the current group as its source.
    val select: (Channel) -> Unit = { ch ->
        if (previewing && playing.id == ch.id) onPlay(ch, group) else viewModel.session.play(ch, from = group)
    }

    Box(modifier) {
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth().padding(bottom = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                TvButton(group.label, { groupsOpen.value = true }, icon = Icons.Filled.Menu)
                Spacer(Modifier.width(12.dp))
                Text("${channels.size} channels", color = AppColors.onSurfaceDim, style = MaterialTheme.typography.labelLarge)
            }
            if (compact && mgr != null && playing != null) {
                PreviewStrip(mgr, playing, nowNext, { onPlay(playing, group) }, { viewModel.session.close() }, Modifier.padding(bottom = 12.dp))
            }
            Row(Modifier.weight(1f)) {
                if (channels.isEmpty()) {
                    Box(Modifier.weight(1f)) { FullScreenMessage("No channels in this group") }
                } else {
                    GuideGrid(
                        guideVm, channels, group, select, gridFocus,
                        // Left past the start of the guide opens the group list.
                        Modifier.weight(1f).onKeyEvent {
                            // Only the key-down event is taken and consumed, so the matching
                            // key-up does not reach other handlers.
                            if (it.type == KeyEventType.KeyDown && it.key == Key.DirectionLeft) {
                                groupsOpen.value = true
                                true
                            } else false
                        },
                        playingId = playing?.id,
                        onOptions = { options = it },
                    )
                }
                if (!compact && mgr != null && playing != null) {
                    PreviewPanel(
                        mgr, playing, nowNext, { onPlay(playing, group) }, { viewModel.session.close() },
                        Modifier.width(360.dp).padding(start = 16.dp),
                    )
                }
            }
        }

        AnimatedVisibility(
            groupsOpen.value,
            enter = slideInHorizontally { -it },
            exit = slideOutHorizontally { -it },
        ) {
            // The list starts scrolled to the current group. `indexOf` gives -1 when that group is
            // not in the list, and `maxOf` then falls back to the top.
            val listState = rememberLazyListState(maxOf(0, groups.indexOf(group)))
            // Rebuilt only when the group list, the catalog or the guide view model changes; the
            // shared states are passed as objects, so their values are read fresh.
            val item = remember(groups, cat, guideVm) {
                LiveTvScreenGroupItem(groups, cat, guideVm, groupFocus, groupState, unlockGroup, groupsOpen, gridFocus)
            }
            LazyColumn(
                Modifier
                    .width(300.dp)
                    .fillMaxHeight()
                    .background(AppColors.surface, RoundedCornerShape(12.dp))
                    .padding(12.dp)
                    .onPreviewKeyEvent(LiveTvScreenDirectionKeyHandler(openMenu, this, groupsOpen, gridFocus)),
                state = listState,
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                items(
                    groups.size,
                    key = LiveTvScreenGroupItemKey({ (it as GroupKey).route }, groups),
                    contentType = LiveTvScreenGroupContentType(LiveTvScreenGroupNoKey, groups),
                ) { with(item) { Item(it) } }
            }
            // The selected group's card takes the focus once the list is laid out.
            LaunchedEffect(Unit) {
                // Waiting one frame lets the list compose its items before focus is requested.
                withFrameNanos { }
                // `requestFocus` throws when no node is attached to the requester, for instance if
                // the selected card is not composed.
                runCatching { groupFocus.requestFocus() }
            }
        }
    }

    // The dialog lives as long as a route is pending; Cancel clears it, and a right PIN clears it
    // inside `unlockLiveTvGroup`.
    unlockGroup.value?.let { route ->
        PinDialog(GroupKey.fromRoute(route), { pin -> unlockLiveTvGroup(pin, viewModel, guideVm, unlockGroup, groupsOpen) }) {
            unlockGroup.value = null
        }
    }
    options?.let { ch -> ChannelOptions(ch, viewModel) { options = null } }
}

/** Shows group [g] in the grid, or asks for the parental PIN first when [g] is locked. */
internal fun chooseLiveTvGroup(
    cat: ChannelCatalog,
    guideVm: GuideViewModel,
    unlockGroup: MutableState<String?>,
    groupsOpen: MutableState<Boolean>,
    gridFocus: FocusRequester,
    g: GroupKey,
) {
    // The adult entry is always treated as locked, and a named group only when the catalog says
    // so. A locked choice leaves the current group and the open list as they are.
    if (g == GroupKey.AdultLocked || (g is GroupKey.Named && cat.isLocked(g.name))) {
        unlockGroup.value = g.route
        return
    }
    // Writing the group is what switches the grid, because the screen reads it through
    // `groupState`.
    guideVm.group.value = g
    groupsOpen.value = false
    // The grid is not there while the group is empty.
    runCatching { gridFocus.requestFocus() }
}

/**
 * Checks [pin] for the group waiting in [unlockGroup]; when it is right the lock opens and the
 * group is shown. Adult channels show in their own groups once unlocked, so All stands in for
 * [GroupKey.AdultLocked].
 */
internal fun unlockLiveTvGroup(
    pin: String,
    viewModel: HomeViewModel,
    guideVm: GuideViewModel,
    unlockGroup: MutableState<String?>,
    groupsOpen: MutableState<Boolean>,
): Boolean {
    // A wrong PIN returns early and leaves the route pending, so the dialog stays open for another
    // try.
    if (!viewModel.tryUnlock(pin)) return false
    // The route is read before it is cleared, since clearing it also removes the dialog.
    val g = GroupKey.fromRoute(unlockGroup.value)
    unlockGroup.value = null
    // Choosing AdultLocked with a right PIN shows All; a locked named group such as Sports shows
    // Sports itself.
    guideVm.group.value = if (g == GroupKey.AdultLocked) GroupKey.All else g
    groupsOpen.value = false
    return true
}

/** Number of channels shown for [g]; none for the locked adult entry. */
internal fun groupCount(cat: ChannelCatalog, g: GroupKey): Int? = when (g) {
    GroupKey.All -> cat.all.size
    GroupKey.Favorites -> cat.favorites.size
    GroupKey.Recent -> cat.recents.size
    GroupKey.AdultLocked -> null
    is GroupKey.Named -> cat.groupCounts[g.name]
}

/** Click callback of a group card: selects [g], or keeps it for the PIN dialog when it is locked. */
internal class GroupSelectAction(
    private val g: GroupKey,
    private val catalog: ChannelCatalog,
    private val guideVm: GuideViewModel,
    private val unlockGroupState: MutableState<GroupKey?>,
    private val groupsOpenState: MutableState<Boolean>,
    private val gridFocus: FocusRequester,
) : () -> Unit {
    override fun invoke() {
        // Runs the same lock test as `chooseLiveTvGroup`, but it keeps the pending group as a key
        // rather than a route.
        if (g == GroupKey.AdultLocked || (g is GroupKey.Named && catalog.isLocked(g.name))) {
            unlockGroupState.value = g
            return
        }
        guideVm.group.value = g
        groupsOpenState.value = false
        // The grid is not composed while the group is empty, so a failed focus request is ignored.
        runCatching { gridFocus.requestFocus() }
    }
}

/** One group in the group list: a lock when it is locked, its label and its channel count. */
@Composable
internal fun GroupCard(
    group: GroupKey,
    locked: Boolean,
    count: Int?,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // `selected` marks the group that is currently shown in the grid.
    FocusableCard(onClick, modifier, shape = RoundedCornerShape(10.dp), selected = selected) {
        Row(Modifier.padding(horizontal = 14.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            if (locked) {
                Icon(Icons.Filled.Lock, contentDescription = "Locked", tint = AppColors.onSurfaceDim, modifier = Modifier.size(16.dp))
                Spacer(Modifier.width(8.dp))
            }
            Text(
                group.label,
                modifier = Modifier.weight(1f, fill = false),
                color = AppColors.onSurface,
                style = MaterialTheme.typography.titleSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            if (count != null) {
                Spacer(Modifier.width(8.dp))
                Text(count.toString(), color = AppColors.onSurfaceDim, style = MaterialTheme.typography.labelMedium)
            }
        }
    }
}

/** Asks for the parental PIN of [group]; [onPin] tells whether the PIN was right. */
@Composable
private fun PinDialog(group: GroupKey, onPin: (String) -> Boolean, onDismiss: () -> Unit) {
    var pin by remember { mutableStateOf("") }
    var wrong by remember { mutableStateOf(false) }
    // A wrong PIN shows the error and clears the field. A right PIN changes nothing here, because
    // the caller's state removes the dialog.
    val submit = {
        if (!onPin(pin)) {
            wrong = true
            pin = ""
        }
    }
    TvDialog("Enter PIN", onDismiss) {
        Text("\"${group.label}\" is locked.", color = AppColors.onSurfaceDim, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(12.dp))
        TvTextField(
            pin,
            { pin = it; wrong = false },
            "PIN",
            password = true,
            keyboardType = KeyboardType.NumberPassword,
            startEditing = true,
            onDone = submit,
        )
        if (wrong) Text("Wrong PIN", color = AppColors.live, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(16.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            TvButton("Unlock", submit, primary = true)
            TvButton("Cancel", onDismiss)
        }
    }
}

/** What can be done with [channel]: favourite, move a favourite, hide it or its group. */
@Composable
private fun ChannelOptions(channel: Channel, viewModel: HomeViewModel, onDismiss: () -> Unit) {
    val focus = remember { FocusRequester() }
    // Each action closes the dialog after running, so every row is used at most once per opening.
    fun act(action: () -> Unit): () -> Unit = { action(); onDismiss() }
    TvDialog(channel.name, onDismiss) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            SettingRow(
                if (channel.isFavorite) "Remove from favourites" else "Add to favourites",
                act { viewModel.toggleFavorite(channel) },
                Modifier.fillMaxWidth().focusRequester(focus),
                icon = if (channel.isFavorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
            )
            if (channel.isFavorite) {
                // The offset is -1 for up and 1 for down, as the labels read.
                SettingRow("Move up in favourites", act { viewModel.moveFavorite(channel, -1) }, Modifier.fillMaxWidth(), icon = Icons.Filled.ArrowUpward)
                SettingRow("Move down in favourites", act { viewModel.moveFavorite(channel, 1) }, Modifier.fillMaxWidth(), icon = Icons.Filled.ArrowDownward)
            }
            SettingRow("Hide channel", act { viewModel.hideChannel(channel) }, Modifier.fillMaxWidth(), icon = Icons.Filled.VisibilityOff)
            // Hides the channel's whole group by its name, not just this channel.
            SettingRow("Hide group \"${channel.group}\"", act { viewModel.hideGroup(channel.group) }, Modifier.fillMaxWidth(), icon = Icons.Filled.FolderOff)
        }
    }
    // Keyed on the channel's id, so the first row takes focus each time the dialog opens for a
    // different channel.
    LaunchedEffect(channel.id) { runCatching { focus.requestFocus() } }
}
