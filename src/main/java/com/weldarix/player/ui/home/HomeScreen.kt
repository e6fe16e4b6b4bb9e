/*
 * Composes the home shell. It reads the current section from HomeViewModel's state flow and routes
 * it to the dashboard, live TV or a VOD browser. Compact screens frame that content with a bottom
 * bar, while other screens overlay a rail. Every section change goes through choose, which closes
 * the view model's session unless the target is LIVE.
 */
package com.weldarix.player.ui.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldarix.player.compat.BackHandler
import com.weldarix.player.compat.LocalContext
import com.weldarix.player.di.Graph
import com.weldarix.player.domain.Channel
import com.weldarix.player.domain.GroupKey
import com.weldarix.player.domain.VodItem
import com.weldarix.player.domain.VodKind
import com.weldarix.player.ui.theme.isCompact
import com.weldarix.player.ui.theme.screenPadding
import com.weldarix.player.ui.vod.VodBrowser

/**
 * Shared shell for the home screen.
 *
 * The visible section is selected by user navigation. Compact layouts show [BottomNavBar],
 * all others show [NavRail].
 */
@Composable
fun HomeScreen(
    onPlay: (Channel, GroupKey) -> Unit,
    onOpenVod: (VodItem) -> Unit,
    onOpenSearch: () -> Unit,
    onOpenSettings: () -> Unit,
    onAddPlaylist: () -> Unit,
    viewModel: HomeViewModel = androidx.lifecycle.viewmodel.compose.viewModel {
        // If createSavedStateHandle throws, an empty SavedStateHandle is used instead, so creating
        // the view model does not fail.
        Graph.create(
            HomeViewModel::class,
            runCatching { createSavedStateHandle() }.getOrElse { SavedStateHandle() }
        )
    },
) {
    val section by viewModel.section.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val compact = isCompact()
    val railFocus = remember { FocusRequester() }
    // Holds the epoch milliseconds of the most recent back press recorded by recordBackPress.
    var lastBack by remember { mutableLongStateOf(0L) }
    // Set through NavRail's focus callback; it enables the second BackHandler only while the rail
    // reports focus.
    var menuFocused by remember { mutableStateOf(false) }

    fun openMenu() {
        // requestFocus throws when the requester is not attached. In compact mode railFocus is
        // never passed to any composable, so runCatching turns openMenu into a no-op there.
        runCatching { railFocus.requestFocus() }
    }

    fun choose(s: Section) {
        // Closes the session before the section changes. Choosing LIVE leaves it open.
        if (s != Section.LIVE) viewModel.session.close()
        viewModel.section.value = s
    }

    fun recordBackPress() {
        lastBack = System.currentTimeMillis()
    }

    // Back: compact layouts return to Home first; otherwise the back press time is recorded.
    BackHandler {
        // For example, compact with MOVIES showing goes back to HOME; on HOME, or in the rail
        // layout, only the time is recorded.
        if (compact && section != Section.HOME) {
            choose(Section.HOME)
        } else {
            recordBackPress()
        }
    }

    // Takes the modifier as a parameter so both layouts size the same section content.
    val content = @Composable { m: Modifier ->
        when (section) {
            Section.HOME -> DashboardScreen(onPlay, onOpenVod, ::openMenu, m)
            Section.LIVE -> LiveTvScreen(
                viewModel,
                onPlay,
                onAddPlaylist,
                onOpenSettings,
                ::openMenu,
                m
            )
            Section.MOVIES -> VodBrowser(VodKind.MOVIE, onOpenVod, ::openMenu, m)
            Section.SERIES -> VodBrowser(VodKind.SERIES, onOpenVod, ::openMenu, m)
        }
    }

    if (compact) {
        Column(Modifier.fillMaxSize()) {
            Box(Modifier.weight(1f).screenPadding()) {
                content(Modifier.fillMaxSize())
            }
            BottomNavBar(section, ::choose, onOpenSearch, onOpenSettings)
        }
    } else {
        Box(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxSize()) {
                // Reserves the collapsed rail's width; NavRail is drawn later in the same Box, so
                // it sits on top and can widen over the content.
                Spacer(Modifier.padding(start = RAIL_COLLAPSED))
                Box(
                    Modifier
                        .weight(1f)
                        .screenPadding()
                ) {
                    content(Modifier.fillMaxSize())
                }
            }
            NavRail(
                section,
                { choose(it) },
                onOpenSearch,
                onOpenSettings,
                railFocus
            ) { menuFocused = it }
        }
        // Registered after the outer handler, so while the rail has focus this handler receives
        // back presses.
        BackHandler(menuFocused) { recordBackPress() }
    }
}
