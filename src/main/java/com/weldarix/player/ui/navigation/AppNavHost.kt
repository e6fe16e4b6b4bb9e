/*
 * Hosts the app's navigation graph and ties one app-scoped live session, taken from a Hilt view
 * model, to this activity's lifecycle and back stack. A lifecycle observer reports app stop and
 * start to the session and re-locks parental control. Picture-in-picture dismissal and play
 * requests are collected while the host is composed. Each back stack change tells the session
 * whether the player is showing and then goes to a closer. A connection-guard dialog and a
 * reminder banner are drawn over the graph, driven by state flows on the same view model. Private
 * extension helpers map each route to its screen.
 */
package com.weldarix.player.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.weldarix.player.di.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.weldarix.player.compat.LocalContext
import com.weldarix.player.data.repository.PlayRequests
import com.weldarix.player.player.LiveSession
import com.weldarix.player.ui.components.ConfirmDialog
import com.weldarix.player.ui.components.ReminderBanner
import com.weldarix.player.ui.player.PipState
import com.weldarix.player.ui.player.isInPip
import com.weldarix.player.ui.theme.AppColors
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull

@Composable
fun AppNavHost(
    navController: NavHostController = rememberNavController(),
) {
    // The host view model owns the session, parental lock, connection guard and reminders, so
    // every effect and overlay below works on state that outlives a single route.
    val host: SessionHostViewModel = hiltViewModel()
    val session = host.session
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Bind the app-scoped session to THIS activity's lifecycle.
    DisposableEffect(lifecycleOwner) {
        // ON_START always calls onAppStarted, even when the matching ON_STOP came while in PiP and
        // so skipped onAppStopped and the lock.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // PiP is still visible, so it doesn't count as stopping the app.
                Lifecycle.Event.ON_STOP -> if (!context.isInPip()) {
                    session.onAppStopped()
                    // Backgrounding the app re-arms the parental PIN — the next
                    // open/return must re-prompt.
                    host.parentalLock.lock()
                }

                Lifecycle.Event.ON_START -> session.onAppStarted()
                else -> Unit
            }
        }
        // The effect is keyed on lifecycleOwner, so a new owner first disposes the old observer
        // and then registers a fresh one.
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer keeps a destroyed activity's lifecycle from calling into the
        // session, which lives longer than the activity.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Leaving PiP: bring the session back to the full UI.
    LaunchedEffect(Unit) {
        // Keyed on Unit, this collection starts once per composition and suspends until the host
        // leaves composition; each emission calls restore.
        PipState.dismissed.collect { session.restore() }
    }

    // Subscribe to in-app play requests (e.g. from other screens).
    LaunchedEffect(navController) {
        // Null values are dropped, so the collector only ever receives real channel ids. Keying on
        // navController restarts the collection if the controller changes.
        PlayRequests.channelId
            .filterNotNull()
            .collect(PlayRequestCollector(navController))
    }

    // Keyed on both values, the back stack collection restarts if either the controller or the
    // session instance changes.
    LaunchedEffect(navController, session) { navController.currentBackStackEntryFlow.followWith(session) }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // The graph is the first child of the Box, so the dialog and banner declared after it are
        // drawn on top.
        NavHost(
            navController = navController,
            startDestination = Routes.START,
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors.background),
        ) {
            composable(Routes.START) { startScreen(navController, it) }
            composable(Routes.ONBOARDING) { onboardingScreen(navController, it) }

            composable(
                route = Routes.EDIT_PLAYLIST,
                arguments = listOf(
                    navArgument("id") {
                        type = NavType.LongType
                        // When the route carries no id, the screen reads -1L.
                        defaultValue = -1L
                    },
                    navArgument("type") {
                        type = NavType.StringType
                        // A missing type reads as an empty string, not null.
                        defaultValue = ""
                    },
                ),
            ) { playlistScreen(navController, it) }

            composable(Routes.HOME) { homeScreen(navController, it) }

            composable(
                route = Routes.VOD_DETAIL,
                arguments = listOf(
                    navArgument("key") {
                        type = NavType.StringType
                        defaultValue = ""
                    },
                ),
            ) { vodScreen(navController, it) }

            composable(Routes.VOD_PLAYER) { vodPlayerScreen(navController, it) }

            composable(Routes.GUIDE) { guideScreen(navController, it) }
            composable(Routes.SEARCH) { searchScreen(navController, it) }
            composable(Routes.SETTINGS) { settingsScreen(navController, it) }

            composable(
                route = Routes.PLAYER,
                arguments = listOf(
                    navArgument("channelId") {
                        type = NavType.LongType
                        // The player arguments mirror the playlist pattern: channelId reads -1L
                        // when absent.
                        defaultValue = -1L
                    },
                    navArgument("group") {
                        type = NavType.StringType
                        // A missing group reads as "all".
                        defaultValue = "all"
                    },
                    navArgument("url") {
                        type = NavType.StringType
                        // url is the only argument here that may be null, and it stays null unless
                        // the route supplies one.
                        nullable = true
                        defaultValue = null
                    },
                ),
            ) { playerScreen(navController, it) }
        }

        // A play attempt that exceeds the concurrent-connection cap asks before
        // opening another connection.
        val guardRequest by host.guard.pending.collectAsStateWithLifecycle()
        // The dialog appears only while pending holds a request. Confirm and dismiss both call
        // answer, with true and false.
        guardRequest?.let { request ->
            ConfirmDialog(
                title = "Connection in use",
                message = request.message,
                confirmLabel = "Play anyway",
                onConfirm = { host.guard.answer(true) },
                onDismiss = { host.guard.answer(false) },
            )
        }

        // In-app reminder banner.
        val due by host.reminders.due.collectAsStateWithLifecycle()
        // The banner shows while due is non-null. Both actions call dismissDue first, so the
        // banner clears before any playback starts.
        due?.let { reminder ->
            ReminderBanner(
                reminder = reminder,
                onWatch = {
                    host.reminders.dismissDue()
                    // Route through PlayRequests like any other channel play request.
                    PlayRequests.play(reminder.channelId)
                },
                onDismiss = { host.reminders.dismissDue() },
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 24.dp, start = 24.dp, end = 24.dp),
            )
        }
    }
}

/**
 * The engine is shared across routes, so infer entering and leaving the player from the back stack
 * entry; routes that show no live video close the session ([SessionCloseCollector]).
 */
internal suspend fun Flow<NavBackStackEntry>.followWith(session: LiveSession) {
    // One closer is created per collection and reused for every entry.
    val closer = SessionCloseCollector(session)
    collect { entry ->
        val onPlayer = entry.destination.route?.startsWith("player?") == true
        // The session hears about each back stack entry, so onPlayerEntered or onPlayerExited can
        // fire again for the same state.
        if (onPlayer) session.onPlayerEntered() else session.onPlayerExited()
        // The closer gets the entry only after the enter or exit call, so it always sees a session
        // already told which side it is on.
        closer.emit(entry)
    }
}

// The destinations of the graph above; each hands the controller to its screen's route.
@Composable
private fun AnimatedContentScope.startScreen(navController: NavHostController, entry: NavBackStackEntry) =
    AppNavHostStartContent(navController)

/**
 * Some helpers build a destination object and call its invoke with the entry inside with. Others
 * call a route function directly.
 */
@Composable
private fun AnimatedContentScope.onboardingScreen(navController: NavHostController, entry: NavBackStackEntry) =
    with(OnboardingDestination(navController)) { invoke(entry) }

@Composable
private fun AnimatedContentScope.playlistScreen(navController: NavHostController, entry: NavBackStackEntry) =
    with(EditPlaylistDestination(navController)) { invoke(entry) }

/**
 * Home, VOD detail and VOD player get the AnimatedContentScope as this, along with the entry.
 */
@Composable
private fun AnimatedContentScope.homeScreen(navController: NavHostController, entry: NavBackStackEntry) =
    HomeRoute(navController, this, entry)

@Composable
private fun AnimatedContentScope.vodScreen(navController: NavHostController, entry: NavBackStackEntry) =
    VodDetailRoute(navController, this, entry)

@Composable
private fun AnimatedContentScope.vodPlayerScreen(navController: NavHostController, entry: NavBackStackEntry) =
    VodPlayerRoute(navController, this, entry)

/**
 * Guide and search take only the controller and ignore the entry.
 */
@Composable
private fun AnimatedContentScope.guideScreen(navController: NavHostController, entry: NavBackStackEntry) =
    AppNavHostGuideContent(navController)

@Composable
private fun AnimatedContentScope.searchScreen(navController: NavHostController, entry: NavBackStackEntry) =
    AppNavHostSearchContent(navController)

@Composable
private fun AnimatedContentScope.settingsScreen(navController: NavHostController, entry: NavBackStackEntry) =
    with(SettingsDestination(navController)) { invoke(entry) }

/**
 * The player destination reads its channelId, group and url arguments from the entry passed to
 * invoke.
 */
@Composable
private fun AnimatedContentScope.playerScreen(navController: NavHostController, entry: NavBackStackEntry) =
    with(PlayerDestination(navController)) { invoke(entry) }
