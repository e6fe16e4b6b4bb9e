/*
 * Renders the VOD player as one composable. It reads the view model's manager, current title,
 * aspect and declined flows, and keeps its own HUD state: the shown position, HUD visibility, an
 * interaction counter and the open dialog. Keys, taps and HUD buttons all go through seekBy or the
 * toggle action, which move the player, write the new position into the shared state, show the HUD
 * and bump the counter so the 5 s hide timer restarts. A 500 ms poll keeps the position current
 * between inputs, and focus moves between the first HUD button and the root box as the HUD shows
 * or hides. Lifecycle stop and start and the mini player's dismissal are passed to the view model,
 * and track and aspect choices open an OptionDialog chosen by the dialog state.
 */
package com.weldarix.player.ui.vod

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldarix.player.compat.BackHandler
import com.weldarix.player.compat.LocalContext
import com.weldarix.player.compat.Toast
import com.weldarix.player.di.hiltViewModel
import com.weldarix.player.player.PlaybackState
import com.weldarix.player.player.PlayerManager
import com.weldarix.player.player.TrackOption
import com.weldarix.player.player.VideoSurface
import com.weldarix.player.ui.components.OptionDialog
import com.weldarix.player.ui.components.TvButton
import com.weldarix.player.ui.player.AspectMode
import com.weldarix.player.ui.player.PipState
import com.weldarix.player.ui.theme.AppColors
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Moves playback by [amount] ms (clamped to the title), shows the new position at once and shows
 * the HUD again.
 */
internal fun seekBy(
    m: PlayerManager,
    position: MutableLongState,
    controls: MutableState<Boolean>,
    interaction: MutableIntState,
    amount: Long,
) {
    // A duration of zero or below counts as unbounded, so only the lower clamp at 0 applies until
    // the player reports a real length.
    val duration = m.player.duration.takeIf { it > 0 } ?: Long.MAX_VALUE
    // Example: at 5 000 ms, an amount of -10 000 gives 0; at 3 590 000 ms in a 3 600 000 ms title,
    // +30 000 gives 3 600 000.
    val target = (m.player.currentPosition + amount).coerceIn(0L, duration)
    m.player.seekTo(target)
    // Written at once because the polling loop only refreshes every 500 ms, so without this the
    // clock and bar would lag behind the seek.
    position.longValue = target
    controls.value = true
    // Any change to this counter restarts the hide effect keyed on it, so the 5 s countdown begins
    // again from this input.
    interaction.intValue++
}

/** Pauses while playing, plays otherwise, and shows the HUD again. */
internal fun togglePause(
    m: PlayerManager,
    playback: State<PlaybackState>,
    controls: MutableState<Boolean>,
    interaction: MutableIntState,
) {
    // The choice comes from the collected state's isPlaying, not from the player. True sets
    // playWhenReady to false, and false sets it to true.
    m.player.playWhenReady = !playback.value.isPlaying
    controls.value = true
    interaction.intValue++
}

// 3723000 ms gives "1:02:03", 83000 gives "1:23".
private fun clock(ms: Long): String {
    // Integer division drops the sub-second part, so 1 999 ms shows as 0:01.
    val s = ms / 1000
    // Below an hour the minutes are not wrapped, so 3 599 000 ms shows 59:59. From 3 600 000 the
    // hour field appears and the minutes wrap at 60.
    return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60) else "%d:%02d".format(s / 60, s % 60)
}

/** The VOD player: the video, and a HUD with position, seek, pause, tracks, aspect and the next episode. */
@Composable
fun VodPlayerScreen(onBack: () -> Unit, viewModel: VodPlayerViewModel = hiltViewModel()) {
    // The manager can be null, so the parts that need a player check m first; the aspect dialog is
    // the one that does not.
    val manager by viewModel.manager.collectAsStateWithLifecycle()
    val current by viewModel.current.collectAsStateWithLifecycle()
    val aspect by viewModel.aspect.collectAsStateWithLifecycle()
    val declined by viewModel.declined.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current

    // Read by the HUD clock and bar, and written both by the 500 ms poll and immediately by
    // seekBy.
    val position = remember { mutableLongStateOf(0L) }
    // Starts true, so the HUD shows and takes focus on entry; after that, the hide timer and the
    // input handlers decide.
    val controls = remember { mutableStateOf(true) }
    // Bumped on every input, so the HUD's hide timer starts again.
    val interaction = remember { mutableIntStateOf(0) }
    // Only one dialog can be open. NONE lets the hide timer run again and makes Back leave the
    // screen.
    var dialog by remember { mutableStateOf(VodDialog.NONE) }
    // rootFocus belongs to the key-capturing root box, and hudFocus to the Play/Pause button.
    val rootFocus = remember { FocusRequester() }
    val hudFocus = remember { FocusRequester() }

    // A plain local copy of the delegated property, because a delegated property cannot be
    // smart-cast to non-null inside the lambdas below.
    val m = manager
    // A remembered flow holding a default PlaybackState, so playback can be collected before a
    // manager exists; once m appears, m.state is collected instead.
    val fallbackState = remember { MutableStateFlow(PlaybackState()) }
    val playback = (m?.state ?: fallbackState).collectAsStateWithLifecycle()

    // Nothing queued, or the connection guard said no: leave.
    LaunchedEffect(declined) { if (declined || viewModel.isEmpty) onBack() }

    // Leaving the app saves and stops; coming back resumes.
    DisposableEffect(lifecycleOwner) {
        // Only stop and start events are forwarded; every other lifecycle event is ignored.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_STOP -> viewModel.onAppStop()
                Lifecycle.Event.ON_START -> viewModel.onAppStart()
                else -> Unit
            }
        }
        // Added inside an effect keyed on the owner, so a new owner gets a new observer; the
        // VodLifecycleDisposable built from the owner and observer is the effect's disposal
        // result.
        lifecycleOwner.lifecycle.addObserver(observer)
        VodLifecycleDisposable(lifecycleOwner, observer)
    }
    // Closing the mini player saves and stops as well.
    LaunchedEffect(viewModel) { PipState.dismissed.collect(VodAppStopCollector(viewModel)) }

    // Keyed on m: a new manager cancels the old loop and polls its own player, and with no manager
    // the effect returns at once.
    LaunchedEffect(m) {
        val player = m?.player ?: return@LaunchedEffect
        while (true) {
            position.longValue = player.currentPosition
            // Sets how often the clock advances between inputs; seekBy covers the time right after
            // a seek.
            delay(500)
        }
    }
    // The HUD hides 5 s after the last input while playing.
    LaunchedEffect(controls.value, interaction.intValue, playback.value.isPlaying, dialog) {
        // Any change in visibility, the counter, isPlaying or dialog cancels a pending delay and
        // starts over. A paused player or an open dialog never hides the HUD.
        if (controls.value && playback.value.isPlaying && dialog == VodDialog.NONE) {
            delay(5_000)
            controls.value = false
        }
    }
    // At the end the title counts as watched; the HUD offers the next episode, if any.
    LaunchedEffect(playback.value.ended) {
        // The effect also runs when ended turns back to false, so the body checks the flag and
        // calls finished once for each change to true.
        if (playback.value.ended) {
            viewModel.finished()
            // Showing the HUD at the end puts the Next button, when there is one, on screen
            // without further input.
            controls.value = true
        }
    }
    // Focus follows the HUD: its first button while shown, the key-capturing root otherwise.
    LaunchedEffect(controls.value) {
        // The short delay lets the HUD compose first, so hudFocus is attached before it is asked
        // for focus. runCatching absorbs the exception requestFocus throws when its requester is
        // not attached, for example while m is null and no HUD is drawn.
        delay(30)
        runCatching { if (controls.value) hudFocus.requestFocus() else rootFocus.requestFocus() }
    }

    BackHandler {
        // Back closes an open dialog first and leaves the screen only when none is open.
        if (dialog != VodDialog.NONE) dialog = VodDialog.NONE else onBack()
    }

    // A key for which the handler returns false goes on to Compose's default handling, which is
    // how the D-pad moves between HUD buttons while the HUD is shown.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .onKeyEvent { e ->
                if (e.type != KeyEventType.KeyDown || m == null) return@onKeyEvent false
                // Every key-down counts as input, even keys not handled below, so any press while
                // the HUD is up restarts its hide timer.
                interaction.intValue++
                when (e.key) {
                    Key.Spacebar, Key.MediaPlayPause -> { VodTogglePause(m, playback, controls, interaction)(); true }
                    // The media keys seek 30 s forward and 10 s back whether or not the HUD is
                    // shown.
                    Key.MediaFastForward -> { seekBy(m, position, controls, interaction, 30_000); true }
                    Key.MediaRewind -> { seekBy(m, position, controls, interaction, -10_000); true }
                    // With the HUD hidden, Left/Right seek and OK brings the HUD; with it shown they
                    // move between its buttons.
                    Key.DirectionRight -> if (!controls.value) { seekBy(m, position, controls, interaction, 30_000); true } else false
                    Key.DirectionLeft -> if (!controls.value) { seekBy(m, position, controls, interaction, -10_000); true } else false
                    // These keys only bring back a hidden HUD and are consumed. Once the HUD is
                    // shown, they pass through to the focused button.
                    Key.DirectionCenter, Key.Enter, Key.NumPadEnter, Key.DirectionUp, Key.DirectionDown ->
                        if (!controls.value) { controls.value = true; true } else false
                    else -> false
                }
            }
            .pointerInput(Unit) { detectTapGestures { controls.value = !controls.value } }
            .focusRequester(rootFocus)
            .focusable(),
    ) {
        // Drawn first so the error text, spinner and HUD sit above the video.
        if (m != null) VideoSurface(m, aspect, Modifier.fillMaxSize())

        // Failure is checked before buffering, so the spinner never shows with the error text.
        if (playback.value.failed) {
            Column(
                Modifier.align(Alignment.Center).padding(32.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("Can't play this title", color = Color.White, style = MaterialTheme.typography.headlineSmall)
                // A null message shows as empty text under the heading.
                Text(playback.value.errorMessage.orEmpty(), color = AppColors.onSurfaceDim, modifier = Modifier.padding(top = 8.dp))
            }
        } else if (playback.value.isBuffering && m != null) {
            CircularProgressIndicator(Modifier.align(Alignment.Center).size(56.dp), color = Color.White)
        }

        // The HUD needs a manager; without one, only the video area, the error text or nothing is
        // drawn.
        if (controls.value && m != null) {
            // Remembered per manager, so the seek buttons keep one action across recompositions;
            // it works on the same state holders as the key handler.
            val seek = remember(m) { VodSeekAction(m, position, controls, interaction) }
            // Read again on each recomposition, which the position poll causes. Here 0 means
            // unknown, unlike seekBy's unbounded fallback.
            val duration = m.player.duration.takeIf { it > 0 } ?: 0L
            Column(
                Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.85f))))
                    .padding(horizontal = 40.dp, vertical = 28.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text(current?.title.orEmpty(), color = Color.White, style = MaterialTheme.typography.headlineSmall, maxLines = 1)
                current?.subtitle?.let { Text(it, color = AppColors.onSurfaceDim, style = MaterialTheme.typography.titleMedium, maxLines = 1) }
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text(clock(position.longValue), color = Color.White, style = MaterialTheme.typography.labelLarge)
                    Box(Modifier.weight(1f).height(4.dp).background(Color.White.copy(alpha = 0.3f))) {
                        if (duration > 0) {
                            Box(
                                Modifier
                                    .fillMaxWidth((position.longValue.toFloat() / duration).coerceIn(0f, 1f))
                                    .height(4.dp)
                                    .background(AppColors.accent),
                            )
                        }
                    }
                    // An unknown duration shows --:-- and also skips the progress fill above.
                    Text(if (duration > 0) clock(duration) else "--:--", color = Color.White, style = MaterialTheme.typography.labelLarge)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // This first button carries hudFocus, so it gets focus each time the HUD
                    // appears.
                    TvButton(
                        if (playback.value.isPlaying) "Pause" else "Play",
                        remember(m) { VodTogglePause(m, playback, controls, interaction) },
                        Modifier.focusRequester(hudFocus),
                        primary = true,
                    )
                    TvButton("-10 s", { seek(-10_000) })
                    TvButton("+30 s", { seek(30_000) })
                    TvButton("Audio", { dialog = VodDialog.AUDIO })
                    TvButton("Subtitles", { dialog = VodDialog.SUBTITLES })
                    TvButton("Aspect", { dialog = VodDialog.ASPECT })
                    if (viewModel.hasNext) {
                        TvButton("Next: ${viewModel.nextTitle.orEmpty()}", { viewModel.next() })
                    }
                }
            }
        }
    }

    // Dialogs ---------------------------------------------------------------
    when (dialog) {
        VodDialog.AUDIO -> m?.let { mgr ->
            val tracks = remember { mgr.audioTracks() }
            // With nothing to choose, a toast is shown once and the state is reset to NONE, which
            // removes this branch from composition.
            if (tracks.isEmpty()) {
                LaunchedEffect(Unit) {
                    Toast.makeText(context, "No alternative audio tracks", Toast.LENGTH_SHORT).show()
                    dialog = VodDialog.NONE
                }
            } else {
                OptionDialog(
                    "Audio track",
                    tracks,
                    tracks.firstOrNull { it.selected },
                    { it.label },
                    { mgr.selectAudio(it) },
                    { dialog = VodDialog.NONE },
                )
            }
        }
        VodDialog.SUBTITLES -> m?.let { mgr ->
            // "Off" selects track -1.
            val off = remember { TrackOption("Off", -1, -1, !mgr.subtitlesEnabled) }
            // A size of 1 means only the Off entry is present, so the title has no subtitle
            // tracks; that case shows a toast and closes, like the audio branch.
            val tracks = remember { listOf(off) + mgr.subtitleTracks() }
            if (tracks.size == 1) {
                LaunchedEffect(Unit) {
                    Toast.makeText(context, "No subtitles in this title", Toast.LENGTH_SHORT).show()
                    dialog = VodDialog.NONE
                }
            } else {
                OptionDialog(
                    "Subtitles",
                    tracks,
                    tracks.firstOrNull { it.selected },
                    { it.label },
                    { mgr.selectSubtitle(it) },
                    { dialog = VodDialog.NONE },
                )
            }
        }
        // Needs no manager, because the aspect lives in the view model; its current value is
        // preselected.
        VodDialog.ASPECT -> OptionDialog(
            "Aspect ratio",
            AspectMode.entries,
            aspect,
            { it.label },
            { viewModel.setAspect(it) },
            { dialog = VodDialog.NONE },
        )
        VodDialog.NONE -> Unit
    }
}
