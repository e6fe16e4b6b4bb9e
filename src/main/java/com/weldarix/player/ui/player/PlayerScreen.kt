/*
 * Full-screen live TV player in Compose. It collects the view model's flows (manager, current
 * channel, now/next programmes, aspect, zap list, recents) and the shared picture-in-picture flag,
 * and keeps its own UI state: the open overlay, the open dialog, the channel-change banner, the
 * typed channel digits and the last input time. Remote keys, taps and vertical swipes change that
 * state or call view-model actions such as zap, play, retry and lastChannel. LaunchedEffects keyed
 * on that state run the auto-hide timers, commit typed numbers and move focus. The root Box layers
 * the video, status indicators, number entry, info bar and side lists, and the option dialogs are
 * composed after it.
 */
package com.weldarix.player.ui.player

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldarix.player.di.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldarix.player.player.C
import com.weldarix.player.player.PlaybackState
import com.weldarix.player.player.TrackOption
import com.weldarix.player.player.VideoSurface
import com.weldarix.player.ui.components.OptionDialog
import com.weldarix.player.ui.components.digitForKey
import com.weldarix.player.ui.components.isTouchMode
import com.weldarix.player.ui.components.rememberNow
import com.weldarix.player.ui.theme.AppColors
import com.weldarix.player.ui.theme.LocalDeviceLayout
import com.weldarix.player.compat.BackHandler
import com.weldarix.player.compat.LocalContext
import com.weldarix.player.compat.Toast
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material.icons.filled.Audiotrack
import androidx.compose.material.icons.filled.ClosedCaption
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.PictureInPictureAlt
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.ui.graphics.Brush
import com.weldarix.player.cast.CastButton
import com.weldarix.player.domain.Channel
import com.weldarix.player.domain.Program
import com.weldarix.player.ui.components.ChannelLogo
import com.weldarix.player.ui.components.ProgressBar
import com.weldarix.player.ui.components.TvButton
import com.weldarix.player.ui.components.formatTime
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import com.weldarix.player.compat.Context
import com.weldarix.player.player.PlayerManager

/**
 * Text of the picture-in-picture action button in InfoBar.
 */
private const val PIP_LABEL = "Mini player"

/**
 * Hosts the player and routes every input to view-model calls or local overlay state. onExit runs
 * when Back is pressed with nothing open, and on each emission of viewModel.declined.
 */
@Composable
fun PlayerScreen(onExit: () -> Unit, viewModel: PlayerViewModel = hiltViewModel()) {
    // The manager can be null, so every use below goes through m with a null check; the video
    // surface and the track dialogs appear only when it exists.
    val manager by viewModel.manager.collectAsStateWithLifecycle()
    val channel by viewModel.current.collectAsStateWithLifecycle()
    val nowNext by viewModel.nowNext.collectAsStateWithLifecycle()
    val aspect by viewModel.aspect.collectAsStateWithLifecycle()
    val zapList by viewModel.zapList.collectAsStateWithLifecycle()
    val recents by viewModel.recents.collectAsStateWithLifecycle()
    // inPip comes from PipState, which is held outside this screen; while it is true, status
    // overlays, number entry and the info bar stay hidden.
    val inPip by PipState.inPip.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // now is the clock passed to InfoBar, which uses it to pick the live programme, draw its
    // progress and show the time.
    val now = rememberNow(15_000L)

    // Only one of INFO, LIST and RECENT can be open at a time because a single enum value holds
    // it.
    var overlay by remember { mutableStateOf(Overlay.NONE) }
    var dialog by remember { mutableStateOf(PlayerDialog.NONE) }
    // banner is true for 4 seconds after each channel change and shows the InfoBar without its
    // action buttons, but only while no overlay is open.
    var banner by remember { mutableStateOf(false) }
    // Timestamp of the last remote key / touch interaction — restarts the
    // auto-hide timers below.
    var lastInput by remember { mutableLongStateOf(0L) }
    // Typed channel number; the key handler keeps it to at most 4 characters, and the commit
    // effect below clears it.
    var digits by remember { mutableStateOf("") }

    // rootFocus sits on the key-capturing root Box; infoFocus is attached to the Audio button so
    // that opening the info panel lands focus there.
    val rootFocus = remember { FocusRequester() }
    val infoFocus = remember { FocusRequester() }
    val touch = isTouchMode()
    val layout = LocalDeviceLayout.current
    ImmersiveLandscapeEffect()
    // A plain local copy of the delegated manager, so the null checks below can smart-cast it;
    // Kotlin cannot smart-cast a property read through a delegate.
    val m = manager
    // Gives the collector a default PlaybackState while there is no manager, so playback is never
    // null. It is remembered so the same flow instance survives recomposition.
    val fallbackState = remember { MutableStateFlow(PlaybackState()) }
    val playback by (m?.state ?: fallbackState).collectAsStateWithLifecycle()
    PipPlayerEffect(m != null && !playback.failed)

    // On dispose it reads viewModel.manager.value, not the captured m, so it stops whichever
    // manager is current when the screen leaves composition.
    DisposableEffect(Unit) { onDispose { viewModel.manager.value?.stop() } }

    // Leave the screen whenever the view model emits on declined.
    LaunchedEffect(Unit) {
        // collect suspends for the whole life of the screen; each emission calls onExit.
        viewModel.declined.collect { onExit() }
    }

    // Close overlays and dialogs when entering picture-in-picture.
    LaunchedEffect(inPip) {
        // Dialogs and overlays are reset so nothing is shown inside the small window, and nothing
        // is still open when the window returns to full screen.
        if (inPip) {
            overlay = Overlay.NONE
            dialog = PlayerDialog.NONE
        }
    }

    // Short banner on each channel change, then hide again.
    LaunchedEffect(channel?.id) {
        // Keyed on the channel id, so a second change within 4 seconds cancels the running delay
        // and starts a fresh 4-second window. A null channel leaves the banner as it is.
        if (channel == null) return@LaunchedEffect
        banner = true
        delay(4_000L)
        banner = false
    }
    // Auto-hide the overlays — any remote key or touch restarts the timers.
    LaunchedEffect(overlay, lastInput) {
        // Keyed on both overlay and lastInput, so each new input timestamp cancels the pending
        // delay and restarts it. Example: INFO opens at 0 s and a key arrives at 5 s, so the panel
        // hides at 12 s instead of 7 s.
        when (overlay) {
            Overlay.INFO -> { delay(7_000L); overlay = Overlay.NONE }
            Overlay.LIST, Overlay.RECENT -> { delay(20_000L); overlay = Overlay.NONE }
            Overlay.NONE -> Unit
        }
    }
    // Move focus into the info panel when it opens; fall back to the
    // key-capture root when the overlays close.
    LaunchedEffect(overlay) {
        // The 30 ms wait lets the newly shown panel attach its focus requester. runCatching
        // absorbs the exception requestFocus throws when the requester is not attached yet. LIST
        // and RECENT focus themselves inside MiniChannelList.
        delay(30)
        when (overlay) {
            Overlay.NONE -> runCatching { rootFocus.requestFocus() }
            Overlay.INFO -> runCatching { infoFocus.requestFocus() }
            Overlay.LIST, Overlay.RECENT -> Unit
        }
    }
    // Digit accumulation → jump by number after a settling delay (or on 4 digits).
    LaunchedEffect(digits) {
        // Each new digit changes the key, which cancels this coroutine and relaunches it, so the
        // 2-second wait restarts per digit.
        if (digits.isEmpty()) return@LaunchedEffect
        // With 4 digits the number commits at once. Example: typing 1 then 2 plays 12 two seconds
        // after the 2; typing 1, 2, 3, 4 plays 1234 immediately.
        if (digits.length < 4) delay(2_000L)
        val n = digits.toIntOrNull()
        // Clearing the digits first hides the number box; the relaunch caused by the new empty key
        // returns at the isEmpty check.
        digits = ""
        // playNumber returns false when it cannot play that number, which shows the toast; a
        // non-numeric string skips both.
        if (n != null && !viewModel.playNumber(n)) {
            Toast.makeText(context, "No channel $n", Toast.LENGTH_SHORT).show()
        }
    }

    // Back unwinds the innermost layer first: an open dialog, then an overlay, then pending
    // digits, and only then leaves the player.
    BackHandler {
        when {
            dialog != PlayerDialog.NONE -> dialog = PlayerDialog.NONE
            overlay != Overlay.NONE -> overlay = Overlay.NONE
            digits.isNotEmpty() -> digits = ""
            else -> onExit()
        }
    }

    // The root holds focus and captures keys. onPreviewKeyEvent runs before the focused child sees
    // the event, and onKeyEvent runs only when no child consumed it. That ordering lets focused
    // list rows and buttons keep their D-pad handling.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .onPreviewKeyEvent { e ->
                // Escape closes an open overlay or clears pending digits
                // instead of leaving the player.
                if (e.key == Key.Escape && (overlay != Overlay.NONE || digits.isNotEmpty())) {
                    // Escape is consumed on both down and up so it does not act as Back. The
                    // action runs only on KeyUp, so one press closes exactly one thing, and an
                    // overlay is closed before digits are cleared.
                    if (e.type == KeyEventType.KeyUp) {
                        if (overlay != Overlay.NONE) overlay = Overlay.NONE else digits = ""
                    }
                    return@onPreviewKeyEvent true
                }
                // Only key-down events count, and each one stamps lastInput, which restarts the
                // auto-hide timers even for keys handled elsewhere.
                if (e.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                lastInput = System.currentTimeMillis()
                val digit = digitForKey(e.key)
                when {
                    // Digits are ignored while a side list is open. They then match no other
                    // branch and return false, so the list gets the key.
                    digit != null && overlay != Overlay.LIST && overlay != Overlay.RECENT -> {
                        // A fifth digit is dropped but still consumed, so the committed number
                        // never exceeds 4 digits.
                        if (digits.length < 4) digits += digit
                        true
                    }
                    // zap(1) moves to the next channel and zap(-1) to the previous; the same
                    // mapping is used for the D-pad and swipes below.
                    e.key == Key.PageUp || e.key == Key.ChannelUp -> { viewModel.zap(1); true }
                    e.key == Key.PageDown || e.key == Key.ChannelDown -> { viewModel.zap(-1); true }
                    // Both keys switch back to the previously watched channel, with a toast when
                    // there is none.
                    e.key == Key.Backspace || e.key == Key.L -> {
                        toggleLastChannel(viewModel, context); true
                    }
                    e.key == Key.R -> {
                        overlay = if (overlay == Overlay.RECENT) Overlay.NONE else Overlay.RECENT
                        true
                    }
                    e.key == Key.P -> { enterPictureInPicture(context); true }
                    e.key == Key.I || e.key == Key.Menu -> {
                        overlay = if (overlay == Overlay.INFO) Overlay.NONE else Overlay.INFO
                        true
                    }
                    // Opens the subtitle dialog directly, without going through the info panel.
                    e.key == Key.C -> { dialog = PlayerDialog.SUBTITLES; true }
                    // Up/Down/OK/Left/Right are handled in onKeyEvent below.
                    else -> false
                }
            }
            .onKeyEvent { e ->
                if (e.type != KeyEventType.KeyDown) return@onKeyEvent false
                // Handling depends on the open overlay, because this runs only for keys that the
                // focused content did not consume.
                when (overlay) {
                    // Bare remote: D-pad zaps channels, centre opens the list
                    // (or retries a failed stream), Left/Right open the info panel.
                    Overlay.NONE -> when (e.key) {
                        Key.DirectionUp -> { viewModel.zap(1); true }
                        Key.DirectionDown -> { viewModel.zap(-1); true }
                        Key.DirectionCenter, Key.Enter, Key.NumPadEnter -> {
                            // Centre doubles as retry when the stream has failed; otherwise it
                            // opens the channel list.
                            if (playback.failed) viewModel.retry() else overlay = Overlay.LIST; true
                        }
                        Key.DirectionLeft, Key.DirectionRight -> { overlay = Overlay.INFO; true }
                        else -> false
                    }
                    // With the info panel open, Up and Down still zap. Left, Right and Centre
                    // return false so focus can move between the action buttons and activate them.
                    Overlay.INFO -> when (e.key) {
                        Key.DirectionUp -> { viewModel.zap(1); true }
                        Key.DirectionDown -> { viewModel.zap(-1); true }
                        else -> false
                    }
                    // No handling here while a side list is open.
                    Overlay.LIST, Overlay.RECENT -> false
                }
            }
            .pointerInput(Unit) {
                // The lambdas read overlay and inPip through their state delegates, so they see
                // current values even though pointerInput is keyed on Unit.
                detectTapGestures(
                    // Double tap opens the channel list, or enters picture-in-picture
                    // while already in it. Tap retries a dead stream or toggles the
                    // info panel, outside picture-in-picture only.
                    onDoubleTap = { if (inPip) enterPictureInPicture(context) else overlay = Overlay.LIST },
                    onTap = {
                        lastInput = System.currentTimeMillis()
                        if (!inPip) when {
                            playback.failed -> viewModel.retry()
                            overlay == Overlay.NONE -> overlay = Overlay.INFO
                            else -> overlay = Overlay.NONE
                        }
                    },
                )
            }
            .pointerInput(Unit) {
                // Vertical swipes change channels.
                var total = 0f
                // total sums signed vertical movement in pixels for one drag, and upward movement
                // is negative. The 80 dp threshold is converted at the end. Example: at a density
                // of 2 the threshold is 160 px, so a drag totalling -200 px zaps to the next
                // channel and one of -100 px does nothing. Consuming each change stops other
                // pointer handlers from reacting to the drag.
                detectVerticalDragGestures(
                    onDragStart = { total = 0f },
                    onDragEnd = {
                        val threshold = 80.dp.toPx()
                        when {
                            total < -threshold -> viewModel.zap(1)   // swipe up → next
                            total > threshold -> viewModel.zap(-1)   // swipe down → previous
                        }
                    },
                    onVerticalDrag = { change, amount ->
                        total += amount
                        change.consume()
                    },
                )
            }
            .focusRequester(rootFocus)
            .focusable(),
    ) {
        // Without a manager only the black background and overlays are drawn.
        if (m != null) {
            VideoSurface(m, aspect, Modifier.fillMaxSize())
        }

        // Full-surface states ------------------------------------------------
        if (inPip) {
            // No status overlays in picture-in-picture.
        } else if (playback.failed) {
            // Failure panel; it takes priority over the buffering spinner, and neither is shown in
            // picture-in-picture.
            Column(
                Modifier
                    .align(Alignment.Center)
                    .background(AppColors.scrim, RoundedCornerShape(16.dp))
                    .padding(32.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    "Stream unavailable",
                    color = Color.White,
                    style = MaterialTheme.typography.headlineSmall,
                )
                Text(
                    playback.errorMessage.orEmpty(),
                    color = AppColors.onSurfaceDim,
                    modifier = Modifier.padding(top = 8.dp),
                )
                // The hint follows the input mode, matching the tap/swipe and OK/D-pad handlers
                // above.
                Text(
                    if (touch) "Tap to try again, swipe up/down to change channel"
                    else "Press OK to try again, Up/Down to change channel",
                    color = AppColors.onSurfaceDim,
                    modifier = Modifier.padding(top = 8.dp),
                )
            }
        } else if (playback.isBuffering) {
            // Shown only while buffering and not failed, since the failure branch is checked
            // first.
            Spinner(Modifier.align(Alignment.Center).size(64.dp))
        }
        // "Reconnecting… (n/3)" — shown while the stream retries.
        if (playback.reconnectAttempt > 0 && !playback.failed && !inPip) {
            Box(
                Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 32.dp)
                    .background(AppColors.scrim, RoundedCornerShape(24.dp))
                    .padding(horizontal = 24.dp, vertical = 10.dp),
            ) {
                // The counter shows the current attempt over PlayerManager.MAX_ATTEMPTS.
                Text(
                    "Reconnecting… (${playback.reconnectAttempt}/${PlayerManager.MAX_ATTEMPTS})",
                    color = Color.White,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
        }

        // Number entry ---------------------------------------------------------
        if (digits.isNotEmpty() && !inPip) {
            // Recomputed only when the digits or the zap list change; -1 is passed when the text
            // does not parse. A null result shows "No channel" before the number is committed.
            val target = remember(digits, zapList) { viewModel.channelForNumber(digits.toIntOrNull() ?: -1) }
            Column(
                Modifier
                    .align(Alignment.TopEnd)
                    .padding(48.dp)
                    .background(AppColors.scrim, RoundedCornerShape(12.dp))
                    .padding(horizontal = 24.dp, vertical = 8.dp),
                horizontalAlignment = Alignment.End,
            ) {
                Text(digits, color = Color.White, fontSize = 56.sp)
                Text(
                    target?.name ?: "No channel",
                    color = AppColors.onSurfaceDim,
                    style = MaterialTheme.typography.titleSmall,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    modifier = Modifier.widthIn(max = 280.dp),
                )
            }
        }

        // Bottom info panel / channel-change banner -----------------------------
        AnimatedVisibility(
            visible = !inPip && (overlay == Overlay.INFO || (banner && overlay == Overlay.NONE)),
            modifier = Modifier.align(Alignment.BottomCenter),
            enter = slideInVertically { it } + fadeIn(),
            exit = slideOutVertically { it } + fadeOut(),
        ) {
            // Arguments are positional and follow InfoBar's parameter order. The title reads "Test
            // stream" when viewModel.testUrl is set. Actions show only for INFO, so the banner
            // carries info without buttons. The PiP callback is null when PipState.supported is
            // false, which hides that button. Starting a cast stops the local manager.
            InfoBar(
                channel,
                if (viewModel.testUrl != null) "Test stream" else null,
                nowNext,
                now,
                playback,
                aspect,
                overlay == Overlay.INFO,
                infoFocus,
                { dialog = PlayerDialog.AUDIO },
                { dialog = PlayerDialog.SUBTITLES },
                { dialog = PlayerDialog.ASPECT },
                { toggleLastChannel(viewModel, context) },
                { overlay = Overlay.RECENT },
                if (PipState.supported) ({ enterPictureInPicture(context) }) else null,
                channel?.streamUrl,
                channel?.name,
                { m?.stop() },
                touch,
                { overlay = Overlay.LIST },
                { viewModel.zap(-1) },
                { viewModel.zap(1) },
            )
        }

        // Channel-list side panel ----------------------------------------------
        AnimatedVisibility(
            visible = overlay == Overlay.LIST,
            modifier = Modifier.align(Alignment.CenterStart),
            enter = slideInHorizontally { -it } + fadeIn(),
            exit = slideOutHorizontally { -it } + fadeOut(),
        ) {
            // Choosing a channel plays it and closes the panel. onInteract stamps lastInput on
            // every key the list receives, so the 20-second auto-hide restarts while the user
            // browses.
            MiniChannelList(
                zapList,
                channel?.id,
                { viewModel.play(it, true); overlay = Overlay.NONE },
                { lastInput = System.currentTimeMillis() },
            )
        }
        // Recently-watched panel ------------------------------------------------
        AnimatedVisibility(
            visible = overlay == Overlay.RECENT && !inPip,
            modifier = Modifier.align(Alignment.CenterStart),
            enter = slideInHorizontally { -it } + fadeIn(),
            exit = slideOutHorizontally { -it } + fadeOut(),
        ) {
            // Same panel over the recents list, with a header row; its visibility also checks
            // picture-in-picture.
            MiniChannelList(
                recents,
                channel?.id,
                { viewModel.play(it, true); overlay = Overlay.NONE },
                { lastInput = System.currentTimeMillis() },
                "Recent channels",
            )
        }
    }

    // Give the key-capture root focus once on entry.
    LaunchedEffect(Unit) {
        // One-time focus request after a 50 ms wait, so key events reach the root handlers as soon
        // as the screen opens.
        delay(50)
        runCatching { rootFocus.requestFocus() }
    }

    // Dialogs ---------------------------------------------------------------
    when (dialog) {
        // Track dialogs need a manager; with none, this branch draws nothing while dialog stays
        // AUDIO. remember here is dropped when the branch leaves composition, so each opening
        // queries the tracks again.
        PlayerDialog.AUDIO -> {
            m?.let { mgr ->
                val tracks = remember { mgr.audioTracks() }
                // A toast is a side effect and cannot run during composition, so it runs in a
                // LaunchedEffect, which also closes the dialog.
                if (tracks.isEmpty()) {
                    LaunchedEffect(Unit) {
                        Toast.makeText(context, "No alternative audio tracks", Toast.LENGTH_SHORT).show()
                        dialog = PlayerDialog.NONE
                    }
                } else {
                    // The preselected entry is the first track flagged selected, or null when none
                    // is. Picking one calls selectAudio on the manager.
                    OptionDialog(
                        "Audio track",
                        tracks,
                        tracks.firstOrNull { it.selected },
                        { it.label },
                        { mgr.selectAudio(it) },
                        { dialog = PlayerDialog.NONE },
                    )
                }
            }
        }
        PlayerDialog.SUBTITLES -> {
            m?.let { mgr ->
                val off = remember { TrackOption("Off", -1, -1, !mgr.subtitlesEnabled) }
                val tracks = remember { listOf(off) + mgr.subtitleTracks() }
                // A size of 1 means only the synthetic Off entry exists, that is, the stream
                // offers no subtitle tracks.
                if (tracks.size == 1) {
                    LaunchedEffect(Unit) {
                        Toast.makeText(context, "No subtitles in this stream", Toast.LENGTH_SHORT).show()
                        dialog = PlayerDialog.NONE
                    }
                } else {
                    // A real track counts as current only when it is flagged selected and has a
                    // non-negative group index; otherwise Off is preselected.
                    OptionDialog(
                        "Subtitles",
                        tracks,
                        tracks.firstOrNull { it.selected && it.groupIndex >= 0 } ?: off,
                        { it.label },
                        { mgr.selectSubtitle(it) },
                        { dialog = PlayerDialog.NONE },
                    )
                }
            }
        }
        // Needs no manager: the choices are all AspectMode entries, and the choice goes back to
        // the view model, whose aspect flow feeds VideoSurface.
        PlayerDialog.ASPECT -> OptionDialog(
            "Aspect ratio",
            AspectMode.entries,
            aspect,
            { it.label },
            { viewModel.setAspect(it) },
            { dialog = PlayerDialog.NONE },
        )
        PlayerDialog.NONE -> Unit
    }
}

/**
 * Bottom panel. The header row shows the channel logo, number and name, the live programme with
 * its time range and progress, the next programme, the clock and the video format. The action
 * buttons and key hints appear only when showActions is true, and touch mode adds Prev, Next and
 * Channels buttons with narrower padding.
 */
@Composable
private fun InfoBar(
    channel: Channel?,
    title: String?,
    nowNext: List<Program>,
    now: Long,
    playback: PlaybackState,
    aspect: AspectMode,
    showActions: Boolean,
    firstActionFocus: FocusRequester,
    onAudio: () -> Unit,
    onSubtitles: () -> Unit,
    onAspect: () -> Unit,
    onLastChannel: () -> Unit,
    onRecent: () -> Unit = {},
    onPip: (() -> Unit)? = null,
    castUrl: String? = null,
    castTitle: String? = null,
    onCastStarted: () -> Unit = {},
    touch: Boolean = false,
    onChannels: () -> Unit = {},
    onPrev: () -> Unit = {},
    onNext: () -> Unit = {},
) {
    // current is the first programme, in list order, that is live at now. next is the first one
    // starting at or after current's end, or at or after now when nothing is live. Example: with a
    // live 20:00–21:00 show, next is the first entry starting at 21:00 or later.
    val current = nowNext.firstOrNull { it.isLive(now) }
    val next = nowNext.firstOrNull { it.start >= (current?.end ?: now) }
    // A dark vertical gradient behind the panel keeps the text readable over the video; insets
    // keep it clear of system bars on the sides and bottom.
    Column(
        modifier = Modifier.fillMaxWidth()
            .background(Brush.verticalGradient(listOf(Color.Transparent, Color(0xE6000000),
                                                      Color(0xF2000000))))
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Horizontal + WindowInsetsSides.Bottom))
            .padding(start = if (touch) 24.dp else 48.dp, top = 48.dp,
                     end = if (touch) 24.dp else 48.dp, bottom = if (touch) 16.dp else 27.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            channel?.let {
                ChannelLogo(it, size = 56.dp)
                Spacer(Modifier.width(20.dp))
            }
            Column(Modifier.weight(1f)) {
                // Shows number and name when there is a channel, else the title argument, else
                // empty text.
                Text(
                    text = channel?.let { "${it.number}  ${it.name}" } ?: (title ?: ""),
                    style = MaterialTheme.typography.headlineSmall, color = Color.White,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                // "No programme information" appears only when a channel exists and no programme
                // is live at now.
                if (current != null) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("${formatTime(current.start)} – ${formatTime(current.end)}",
                            style = MaterialTheme.typography.bodyMedium, color = AppColors.onSurfaceDim)
                        Spacer(Modifier.width(12.dp))
                        Text(current.title, maxLines = 1, overflow = TextOverflow.Ellipsis,
                            style = MaterialTheme.typography.titleMedium, color = Color.White)
                    }
                    // Progress of the live programme at now, drawn across half the panel width.
                    ProgressBar(current.progress(now),
                        Modifier.fillMaxWidth(0.5f).padding(top = 6.dp))
                } else if (channel != null) {
                    Text("No programme information",
                        style = MaterialTheme.typography.bodyMedium, color = AppColors.onSurfaceDim)
                }
                next?.let {
                    Text("Next  ${formatTime(it.start)}  ${it.title}",
                        style = MaterialTheme.typography.bodyMedium, color = AppColors.onSurfaceDim,
                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(top = 4.dp))
                }
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(formatTime(now), style = MaterialTheme.typography.headlineSmall, color = Color.White)
                // The video format line is omitted while playback reports none.
                playback.videoFormat?.let {
                    Text(it, style = MaterialTheme.typography.labelMedium, color = AppColors.onSurfaceDim)
                }
            }
        }
        if (showActions) {
            Spacer(Modifier.height(16.dp))
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Touch-only navigation (D-pad covers these on TV)
                if (touch) {
                    // Prev zaps down and Next zaps up, matching the arrow icons and the D-pad
                    // mapping.
                    TvButton("Prev", onPrev, icon = Icons.Filled.KeyboardArrowDown)
                    TvButton("Next", onNext, icon = Icons.Filled.KeyboardArrowUp)
                    TvButton("Channels", onChannels, icon = Icons.AutoMirrored.Filled.List)
                }
                // The Audio button carries firstActionFocus, which PlayerScreen focuses 30 ms
                // after the INFO overlay opens.
                TvButton("Audio", onAudio, icon = Icons.Filled.Audiotrack,
                    modifier = Modifier.focusRequester(firstActionFocus))
                TvButton("Subtitles", onSubtitles, icon = Icons.Filled.ClosedCaption)
                // Only the text before the first space of the mode label is shown; for a label
                // such as "Fit screen", the button reads "Aspect: Fit".
                TvButton("Aspect: ${aspect.label.substringBefore(' ')}", onAspect, icon = Icons.Filled.AspectRatio)
                TvButton("Last channel", onLastChannel, icon = Icons.Filled.SwapHoriz)
                TvButton("Recent", onRecent, icon = Icons.Filled.History)
                // The picture-in-picture button exists only when a callback is given.
                onPip?.let { TvButton(PIP_LABEL, it, icon = Icons.Filled.PictureInPictureAlt) }
                // The stream URL and channel name are passed for casting; onCastStarted runs the
                // caller's cleanup once casting begins.
                CastButton(castUrl, castTitle, castAvailable = true, onCastStarted = onCastStarted)
            }
            // Hints match the handlers in PlayerScreen: gestures in touch mode, key shortcuts
            // otherwise.
            Text(
                text = if (touch) "Swipe up/down: change channel   Double-tap: channel list   Back: exit"
                else "Up/Down: change channel   0-9: channel number   L: last channel   R: recent   P: mini player   Esc: hide",
                style = MaterialTheme.typography.labelSmall, color = AppColors.onSurfaceDim,
                modifier = Modifier.padding(top = 10.dp),
            )
        }
    }
}

// Mini channel list: a lazy column that scrolls to and focuses the current channel.

@Composable
private fun MiniChannelList(
    channels: List<Channel>,
    currentId: Long?,
    onSelect: (Channel) -> Unit,
    onInteract: () -> Unit,
    /** Optional header shown at the top of the list. */
    title: String? = null,
) {
    // Scroll state is driven by the launch effect below, which opens the list framed on the
    // current channel.
    val listState = rememberLazyListState()
    // Focus moves to the channel list while this panel is open, so D-pad keys scroll it.
    val focus = remember { FocusRequester() }
    // Index of the current channel, or 0 when it is not in the list.
    val startIndex = remember(channels, currentId) {
        // indexOfFirst returns -1 when the current id is absent, for example a channel missing
        // from recents, and coerceAtLeast turns that into 0, the top of the list.
        channels.indexOfFirst { it.id == currentId }.coerceAtLeast(0)
    }
    // Black fade from nearly opaque to transparent over the video.
    val bg = Brush.horizontalGradient(listOf(Color(0xF2000000), Color(0xCC000000), Color.Transparent))
    Box(
        modifier = Modifier
            .width(420.dp)
            .fillMaxHeight()
            .background(bg)
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Start))
            .padding(start = 24.dp, top = 27.dp, end = 24.dp, bottom = 27.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Preview sees every key routed to a focused row before the row does. It reports the
        // interaction to reset the auto-hide timer and returns false so scrolling and selection
        // still work.
        LazyColumn(
            modifier = Modifier
                .onPreviewKeyEvent {
                    onInteract()
                    false
                },
            state = listState,
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // The header key is a String while channel keys are Long ids, so the two cannot
            // collide. Channel ids must be distinct, since LazyColumn requires unique keys.
            if (title != null) {
                item(key = "title") {
                    Text(
                        title,
                        style = MaterialTheme.typography.labelLarge,
                        color = AppColors.onSurfaceDim,
                        modifier = Modifier.padding(start = 8.dp, bottom = 6.dp)
                    )
                }
            }
            // Only the current channel's row gets the focus requester; when that channel is not in
            // the list, no row has it and the focus request below fails inside runCatching.
            items(items = channels, key = { it.id }) { ch ->
                PlayerListRow(
                    label = ch.name,
                    selected = ch.id == currentId,
                    onClick = { onSelect(ch) },
                    modifier = if (ch.id == currentId) Modifier.focusRequester(focus) else Modifier
                )
            }
        }
    }
    // Open the panel framed on the current channel, and move focus here so DPAD scrolls the list.
    LaunchedEffect(Unit) {
        // Puts the current channel about three rows below the top. Example: index 10 scrolls to
        // item 7, and index 2 scrolls to item 0.
        listState.scrollToItem((startIndex - 3).coerceAtLeast(0))
        delay(30) // short wait before requesting focus
        // runCatching absorbs the exception requestFocus throws when no row carries the requester.
        runCatching { focus.requestFocus() }
    }
}

/** A single row inside the mini channel list; shows a D-pad focus ring when navigated to. */
@Composable
private fun PlayerListRow(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // focused is set by onFocusChanged from the clickable's focus target further down the chain
    // and drives the thicker border.
    var focused by remember { mutableStateOf(false) }
    Text(
        label,
        style = MaterialTheme.typography.titleSmall,
        color = if (selected) Color.White else Color.White.copy(alpha = 0.8f),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(if (selected) AppColors.accent.copy(alpha = 0.35f) else Color.Transparent)
            .border(
                width = if (focused) 2.dp else 1.dp,
                color = when {
                    // Border precedence: a focused row gets a near-opaque 2 dp ring, a selected
                    // but unfocused row gets a fainter 1 dp ring, and other rows get none.
                    focused -> AppColors.onSurface.copy(alpha = 0.95f)
                    selected -> AppColors.onSurface.copy(alpha = 0.7f)
                    else -> Color.Transparent
                },
                shape = RoundedCornerShape(8.dp)
            )
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp)
    )
}

/** Small animated spinner drawn as a rotating Canvas arc. */
@Composable
private fun Spinner(modifier: Modifier = Modifier) {
    // Angle runs linearly from 0 to 360 every 900 ms and restarts, giving a constant rotation
    // speed.
    val angle by rememberInfiniteTransition(label = "spinner")
        .animateFloat(
            initialValue = 0f,
            targetValue = 360f,
            animationSpec = infiniteRepeatable(
                tween(durationMillis = 900, easing = LinearEasing),
                repeatMode = RepeatMode.Restart,
            ),
            label = "angle",
        )
    val accent = AppColors.accent
    Canvas(modifier = modifier) {
        // The 270-degree sweep leaves a gap, so the rotation is visible. The arc is inset 6 px on
        // each side because half of the 8 px stroke extends beyond the path and would otherwise be
        // clipped.
        drawArc(
            color = accent,
            startAngle = angle,
            sweepAngle = 270f,
            useCenter = false,
            topLeft = Offset(6f, 6f),
            size = Size(size.width - 12f, size.height - 12f),
            style = Stroke(width = 8f, cap = StrokeCap.Round),
        )
    }
}

// --------------------------------------------------------------------------------------
// Accessors for the player screen's state holders.

private fun playerManager(mgr: State<PlayerManager>): PlayerManager = mgr.value

/**
 * These accessors return the holder's value at the moment of the call; reading it during
 * composition subscribes the caller to later changes.
 */
private fun currentChannelOf(channelState: State<Channel?>): Channel? = channelState.value

private fun nowNextOf(npState: State<List<Program>>): List<Program> = npState.value

private fun aspectOf(aspectState: State<AspectMode>): AspectMode = aspectState.value

private fun zapListOf(zapState: State<List<Channel>>): List<Channel> = zapState.value

private fun recentsOf(recentsState: State<List<Channel>>): List<Channel> = recentsState.value

private fun inPipOf(inPipState: State<Boolean>): Boolean = inPipState.value

/**
 * Getter and setter pairs over the same kind of MutableState holders that PlayerScreen uses for
 * overlay, dialog, banner and digits.
 */
private fun overlayOf(overlay: MutableState<Overlay>): Overlay = overlay.value

private fun setOverlayValue(overlay: MutableState<Overlay>, value: Overlay) {
    overlay.value = value
}

private fun dialogOf(dialog: MutableState<PlayerDialog>): PlayerDialog = dialog.value

private fun setDialogValue(dialog: MutableState<PlayerDialog>, value: PlayerDialog) {
    dialog.value = value
}

private fun bannerOf(show: MutableState<Boolean>): Boolean = show.value

private fun setBannerValue(show: MutableState<Boolean>, value: Boolean) {
    show.value = value
}

/**
 * MutableLongState is read and written through longValue, which avoids boxing the timestamp.
 */
private fun lastInputOf(lastInput: MutableLongState): Long = lastInput.longValue

private fun setLastInputNow(lastInput: MutableLongState, value: Long) {
    lastInput.longValue = value
}

private fun digitsOf(digits: MutableState<String>): String = digits.value

private fun setDigitsValue(digits: MutableState<String>, value: String) {
    digits.value = value
}

private fun playbackOf(playbackState: State<PlaybackState>): PlaybackState = playbackState.value

/** Tells the view model the player is visible and registers the matching cleanup. */
private fun DisposableEffectScope.announceShown(viewModel: PlayerViewModel): DisposableEffectResult {
    // onShown runs when the effect starts; the returned onDispose calls onHidden when the effect
    // leaves composition or its keys change. Being an extension on the effect scope, it can only
    // be called inside a DisposableEffect block.
    viewModel.onShown()
    return onDispose { viewModel.onHidden() }
}

/** Pressing Back closes the innermost open thing first, then exits the player. */
private fun handleExit(
    onExit: () -> Unit,
    dialog: MutableState<PlayerDialog>,
    overlay: MutableState<Overlay>,
    digits: MutableState<String>,
) {
    // Same order as the BackHandler in PlayerScreen, applied to explicit state holders: dialog,
    // then overlay, then pending digits, then exit.
    when {
        dialogOf(dialog) != PlayerDialog.NONE -> setDialogValue(dialog, PlayerDialog.NONE)
        overlayOf(overlay) != Overlay.NONE -> setOverlayValue(overlay, Overlay.NONE)
        digitsOf(digits).isNotEmpty() -> setDigitsValue(digits, "")
        else -> onExit()
    }
}

private fun toggleLastChannel(viewModel: PlayerViewModel, context: Context) {
    // lastChannel returns false when there is no previous channel, which shows the toast instead.
    if (!viewModel.lastChannel()) Toast.makeText(context, "No previous channel yet", Toast.LENGTH_SHORT).show()
}

private fun dialogAudioSelect(playerManager: PlayerManager, opt: TrackOption) {
    // Passes the option to the manager's general selectTrack together with the audio track-type
    // constant.
    playerManager.selectTrack(opt, C.TRACK_TYPE_AUDIO)
}

private fun audioTrackLabel(opt: TrackOption): String = opt.label

private fun dialogSubSelect(playerManager: PlayerManager, opt: TrackOption) {
    // A negative group index marks the synthetic "Off" option, which PlayerScreen builds with -1
    // indices, so choosing it disables subtitles instead of selecting a track.
    if (opt.groupIndex < 0) {
        playerManager.disableSubtitles()
    } else {
        playerManager.selectTrack(opt, C.TRACK_TYPE_TEXT)
    }
}

private fun subTrackLabel(opt: TrackOption): String = opt.label

/**
 * Label mapper for aspect options, the same text the aspect dialog displays.
 */
private fun aspectModeLabel(mode: AspectMode): String = mode.label

/**
 * Returns a LazyListScope builder. It adds an optional header row with the list size, then one
 * PlayerListRow per channel, labelled with its 1-based position, marked selected when the id
 * matches currentId, and given the focus requester when its position equals startIndex.
 */
private fun buildChannelListContent(
    header: String?,
    list: List<Channel>,
    currentId: Long?,
    startIndex: Int,
    focusRequester: FocusRequester,
    onSelect: (Channel) -> Unit,
): LazyListScope.() -> Unit = {
    if (header != null) item(key = "title") {
        // The header shows the item count. Example: header "Recent" over five channels reads
        // "Recent (5)".
        Text(
            text = "$header (${list.size})",
            style = MaterialTheme.typography.labelMedium,
            color = AppColors.onSurfaceDim,
            modifier = Modifier.padding(start = 12.dp, top = 8.dp, bottom = 4.dp),
        )
    }
    items(list, key = { it.id }) { ch ->
        val index = list.indexOf(ch)
        // index comes from indexOf, which finds the first equal element and scans the list for
        // every row. The third channel is labelled "3  Name", and equal channels would share the
        // first match's number.
        PlayerListRow(
            label = "${index + 1}  ${ch.name}",
            selected = ch.id == currentId,
            onClick = { onSelect(ch) },
            modifier = if (index == startIndex) Modifier.focusRequester(focusRequester) else Modifier,
        )
    }
}
