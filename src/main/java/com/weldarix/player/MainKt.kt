/*
 * Starts the desktop app: it sends console output to a log file, sets the macOS name and Dock
 * icon, sets up the shared image loader, and starts background jobs before opening one Compose
 * window. The window follows `PipState.inPip`. Entering the mini player saves the window's
 * placement, size and position and keeps the window on top. Leaving it restores them. Keys are
 * handled in two places: Cmd/Ctrl+M is caught before focused content sees it, while Escape,
 * Backspace and arrow keys act only after nothing else consumed them.
 */
@file:JvmName("MainKt")

package com.weldarix.player

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import androidx.navigation.compose.rememberNavController

import coil3.SingletonImageLoader
import coil3.request.crossfade

import com.weldarix.player.compat.AppDirs
import com.weldarix.player.compat.BackDispatcher
import com.weldarix.player.data.repository.AppSettings
import com.weldarix.player.di.Graph
import com.weldarix.player.ui.components.moveFocusFor
import com.weldarix.player.ui.player.PipState
import com.weldarix.player.ui.theme.OpenTvTheme
import com.weldarix.player.ui.theme.compactUi

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

import okio.Path.Companion.toOkioPath

fun main() {
    // File logging first; catches stdout/stderr from our code.
    runCatching {
        // Append is off, so each launch truncates the log, and autoflush writes each line at once.
        // If the file can't be opened, `runCatching` swallows the error and output stays on the
        // console.
        val sink = java.io.PrintStream(
            java.io.FileOutputStream(java.io.File(AppDirs.data, "opentv.log"), /*append*/ false),
            /*autoFlush*/ true,
        )
        System.setOut(sink)
        System.setErr(sink)
        // Uncaught exceptions from any thread are written to the same log file.
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            sink.println("Uncaught in ${t.name}: $e")
            e.printStackTrace(sink)
        }
    }

    // macOS: app name and Dock icon.
    System.setProperty("apple.awt.application.name", "OpenTV")
    // `Taskbar.getTaskbar()` throws where the platform has no taskbar support; `runCatching`
    // ignores that, as it does a missing or unreadable icon.
    runCatching {
        val iconUrl = Thread.currentThread().contextClassLoader.getResource("icon.png")
        if (iconUrl != null) {
            java.awt.Taskbar.getTaskbar().iconImage = javax.imageio.ImageIO.read(iconUrl)
        }
    }

    // Coil singleton with bounded memory and disk caches.
    SingletonImageLoader.setSafe { ctx ->
        coil3.ImageLoader.Builder(ctx)
            .components {
                // Network images are fetched through the shared OkHttp client, supplied by a
                // lambda rather than passed directly.
                add(coil3.network.okhttp.OkHttpNetworkFetcherFactory(callFactory = { Graph.okHttp }), coil3.Uri::class)
            }
            .crossfade(false)
            .memoryCache { coil3.memory.MemoryCache.Builder().maxSizePercent(ctx, 0.15).build() }
            .diskCache {
                // Logos are cached on disk under `cache/logos` up to 128 MiB (134,217,728 bytes).
                // The memory cache is capped at 15% of the size Coil computes for this context.
                coil3.disk.DiskCache.Builder()
                    .directory(AppDirs.cache.resolve("logos").toOkioPath())
                    .maxSizeBytes(128L * 1024 * 1024)
                    .build()
            }
            .build()
    }

    // Scheduler loop (reschedule the periodic refresh when the guide interval changes).
    Graph.appScope.launch { rescheduleOnIntervalChange(Graph.settings.settings, Graph.scheduler::schedulePeriodic) }

    Graph.license.start()

    // Surface due reminders while the app is open.
    Graph.appScope.launch {
        // Null emissions mean no reminder is due and are skipped.
        Graph.reminders.due.filterNotNull().collect { due -> ReminderTray.showInApp(due) }
    }

    // This blocks once before composition so the first frame already uses the stored appearance
    // and doesn't flash the default.
    val initialMode = kotlinx.coroutines.runBlocking { Graph.settings.appearance.first() }
    application {
        val appearance by Graph.settings.appearance.collectAsState(initial = initialMode)
        val windowState = rememberWindowState(size = DpSize(1280.dp, 800.dp))
        // Keyed on the unlock count so the nav controller is recreated when it changes.
        val unlocks by Graph.license.unlocks.collectAsState()
        // Each new unlock count creates a fresh nav controller, so the back stack starts over.
        val navController = key(unlocks) { rememberNavController() }
        val inMini by PipState.inPip.collectAsState()

        // Window placement/size/position saved when the mini player opens, restored when it closes.
        val preMini = remember { mutableStateOf<Triple<WindowPlacement, DpSize, WindowPosition>?>(null) }
        // This reruns on every change of `inMini`, including the first composition with false.
        // There `preMini` is null, so only the un-minimize applies.
        LaunchedEffect(inMini) {
            if (inMini) {
                // The geometry is captured before placement changes, so a maximized or fullscreen
                // window is restored to that state.
                preMini.value = Triple(windowState.placement, windowState.size, windowState.position)
                // Switching to floating takes the window out of a maximized or fullscreen
                // placement.
                windowState.placement = WindowPlacement.Floating
                windowState.isMinimized = false
            } else {
                // Restore placement/size/position exactly as before.
                preMini.value?.let { (p, s, pos) ->
                    windowState.placement = p
                    windowState.size = s
                    windowState.position = pos
                }
                // Clearing the saved value stops a later exit from reapplying stale geometry.
                preMini.value = null
                windowState.isMinimized = false
            }
        }

        // Tapping a reminder starts playback, leaving the mini player and restoring a minimized window.
        val onWatch = remember(windowState) {
            { id: Long ->
                PipState.inPip.value = false
                if (windowState.isMinimized) windowState.isMinimized = false
                com.weldarix.player.data.repository.PlayRequests.play(id)
            }
        }
        // This is reassigned on each recomposition, so the tray always holds the current window
        // state's callback.
        ReminderTray.onWatch = onWatch

        // This is a plain variable, not state. It stays null until the window content composes, so
        // the `?.` calls below do nothing before then.
        var focusManager: FocusManager? = null

        Window(
            onCloseRequest = { Graph.session.close(); exitApplication() },
            state = windowState,
            title = "OpenTV",
            icon = painterResource("icon.png"),
            alwaysOnTop = inMini,
            onPreviewKeyEvent = remember(windowState) {
                { ev ->
                    if (ev.type == KeyEventType.KeyDown && ev.isMetaPressedOrCtrl() && ev.key == Key.M) {
                        // Preview events reach this handler before focused children, so the
                        // shortcut works even while a text field has focus. Un-minimizing first
                        // makes the mini player visible.
                        if (windowState.isMinimized) windowState.isMinimized = false
                        PipState.inPip.value = !PipState.inPip.value
                        true
                    } else false
                }
            },
            // Escape/Backspace navigate back, and arrows move focus, when nothing in the window
            // consumed the key.
            onKeyEvent = { ev ->
                if (ev.type == KeyEventType.KeyDown &&
                    (ev.key == Key.Escape || ev.key == Key.Backspace)
                ) {
                    // Focus is cleared first, so a focused field gives up the key before
                    // navigation.
                    focusManager?.clearFocus()
                    // A registered back handler takes priority; the nav stack pops only when
                    // `dispatch()` returns false. The key counts as consumed even when nothing was
                    // popped.
                    if (!BackDispatcher.dispatch()) navController.popBackStack()
                    true
                } else {
                    // An arrow key nothing consumed moves focus in its direction, as a D-pad does.
                    focusManager?.moveFocusFor(ev) == true
                }
            },
        ) {
            // This captures the window's focus manager for the key handler above.
            focusManager = LocalFocusManager.current
            // Content renders compact while the mini player is open.
            CompositionLocalProvider(compactUi provides inMini) {
                OpenTvTheme(mode = appearance) { AppRoot(navController) }
            }
        }
    }
}

/** Calls [schedule] with the guide refresh interval, then again each time it changes. */
internal suspend fun rescheduleOnIntervalChange(settings: Flow<AppSettings>, schedule: (Int) -> Unit) =
    // Changes to other settings are filtered out.
    settings.map { it.epgRefreshHours }.distinctUntilChanged().collect { schedule(it) }

// Cmd on macOS, Ctrl elsewhere.
private fun KeyEvent.isMetaPressedOrCtrl(): Boolean {
    // For example, "Mac OS X" lowercases to "mac os x", which contains "mac", so Cmd is checked.
    val os = System.getProperty("os.name").lowercase()
    return if (os.contains("mac")) isMetaPressed else isCtrlPressed
}
