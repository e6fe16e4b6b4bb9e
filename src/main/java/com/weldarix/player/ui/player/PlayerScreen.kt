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
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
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

private const val PIP_LABEL = "Mini player"

@Composable
fun PlayerScreen(onExit: () -> Unit, viewModel: PlayerViewModel = hiltViewModel()) {
    val manager by viewModel.manager.collectAsStateWithLifecycle()
    val channel by viewModel.current.collectAsStateWithLifecycle()
    val nowNext by viewModel.nowNext.collectAsStateWithLifecycle()
    val aspect by viewModel.aspect.collectAsStateWithLifecycle()
    val zapList by viewModel.zapList.collectAsStateWithLifecycle()
    val recents by viewModel.recents.collectAsStateWithLifecycle()
    val inPip by PipState.inPip.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val now = rememberNow(15_000L)

    var overlay by remember { mutableStateOf(Overlay.NONE) }
    var dialog by remember { mutableStateOf(PlayerDialog.NONE) }
    var banner by remember { mutableStateOf(false) }
    // Timestamp of the last remote key / touch interaction — restarts the
    // auto-hide timers below.
    var lastInput by remember { mutableLongStateOf(0L) }
    var digits by remember { mutableStateOf("") }

    val rootFocus = remember { FocusRequester() }
    val infoFocus = remember { FocusRequester() }
    val touch = isTouchMode()
    val layout = LocalDeviceLayout.current
    ImmersiveLandscapeEffect()
    val m = manager
    // The remembered fallback gives collectAsStateWithLifecycle a stable flow with default state
    // while there is no manager.
    val fallbackState = remember { MutableStateFlow(PlaybackState()) }
    val playback by (m?.state ?: fallbackState).collectAsStateWithLifecycle()
    // The picture-in-picture effect is enabled only when a manager exists and the stream has not
    // failed.
    PipPlayerEffect(m != null && !playback.failed)

    // This reads the manager at dispose time rather than capturing m, so whichever manager is
    // current when the screen leaves is the one stopped.
    DisposableEffect(Unit) { onDispose { viewModel.manager.value?.stop() } }

    // Leave the screen whenever the view model emits on declined.
    LaunchedEffect(Unit) {
        viewModel.declined.collect { onExit() }
    }

    // Close overlays and dialogs when entering picture-in-picture.
    LaunchedEffect(inPip) {
        if (inPip) {
            overlay = Overlay.NONE
            dialog = PlayerDialog.NONE
        }
    }

    // Short banner on each channel change, then hide again.
    LaunchedEffect(channel?.id) {
        if (channel == null) return@LaunchedEffect
        banner = true
        delay(4_000L)
        banner = false
    }
    // Auto-hide the overlays — any remote key or touch restarts the timers.
    LaunchedEffect(overlay, lastInput) {
        when (overlay) {
            Overlay.INFO -> { delay(7_000L); overlay = Overlay.NONE }
            Overlay.LIST, Overlay.RECENT -> { delay(20_000L); overlay = Overlay.NONE }
            Overlay.NONE -> Unit
        }
    }
    // Move focus into the info panel when it opens; fall back to the
    // key-capture root when the overlays close.
    LaunchedEffect(overlay) {
        // The short delay lets the panel enter composition before focus is requested. requestFocus
        // throws if its FocusRequester is not yet attached, which is why it is wrapped in
        // runCatching.
        delay(30)
        when (overlay) {
            Overlay.NONE -> runCatching { rootFocus.requestFocus() }
            Overlay.INFO -> runCatching { infoFocus.requestFocus() }
            Overlay.LIST, Overlay.RECENT -> Unit
        }
    }
    // Digit accumulation → jump by number after a settling delay (or on 4 digits).
    LaunchedEffect(digits) {
        if (digits.isEmpty()) return@LaunchedEffect
        if (digits.length < 4) delay(2_000L)
        val n = digits.toIntOrNull()
        digits = ""
        // A null n is ignored silently. A toast is shown only when playNumber reports no match.
        if (n != null && !viewModel.playNumber(n)) {
            Toast.makeText(context, "No channel $n", 0).show()
        }
    }

    // Back unwinds in this order: dialog, then overlay, then pending digits, and only then exits.
    BackHandler {
        when {
            dialog != PlayerDialog.NONE -> dialog = PlayerDialog.NONE
            overlay != Overlay.NONE -> overlay = Overlay.NONE
            digits.isNotEmpty() -> digits = ""
            else -> onExit()
        }
    }

    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .onPreviewKeyEvent { e ->
                // Escape closes an open overlay or clears pending digits
                // instead of leaving the player.
                if (e.key == Key.Escape && (overlay != Overlay.NONE || digits.isNotEmpty())) {
                    // Escape is consumed on both KeyDown and KeyUp so neither event reaches the
                    // back handling and leaves the player. Only KeyUp actually closes the overlay
                    // or clears the digits.
                    if (e.type == KeyEventType.KeyUp) {
                        if (overlay != Overlay.NONE) overlay = Overlay.NONE else digits = ""
                    }
                    return@onPreviewKeyEvent true
                }
                if (e.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // Every KeyDown, handled or not, restarts the auto-hide timers through lastInput.
                // The Escape branch returns before this point and does not count as input.
                lastInput = System.currentTimeMillis()
                val digit = digitForKey(e.key)
                when {
                    // While a side list is open, digits are not captured, so they fall through to
                    // the list.
                    digit != null && overlay != Overlay.LIST && overlay != Overlay.RECENT -> {
                        // Digits past the fourth are still consumed, but they are dropped.
                        if (digits.length < 4) digits += digit
                        true
                    }
                    e.key == Key.PageUp || e.key == Key.ChannelUp -> { viewModel.zap(1); true }
                    e.key == Key.PageDown || e.key == Key.ChannelDown -> { viewModel.zap(-1); true }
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
                    e.key == Key.C -> { dialog = PlayerDialog.SUBTITLES; true }
                    // Up/Down/OK/Left/Right are handled in onKeyEvent below.
                    else -> false
                }
            }
            .onKeyEvent { e ->
                if (e.type != KeyEventType.KeyDown) return@onKeyEvent false
                // This only sees keys that onPreviewKeyEvent and the focused children did not
                // consume. In INFO, Left/Right/OK are left to the panel's own focus handling.
                when (overlay) {
                    // Bare remote: D-pad zaps channels, centre opens the list
                    // (or retries a failed stream), Left/Right open the info panel.
                    Overlay.NONE -> when (e.key) {
                        Key.DirectionUp -> { viewModel.zap(1); true }
                        Key.DirectionDown -> { viewModel.zap(-1); true }
                        Key.DirectionCenter, Key.Enter, Key.NumPadEnter -> {
                            // OK retries a failed stream instead of opening the list.
                            if (playback.failed) viewModel.retry() else overlay = Overlay.LIST; true
                        }
                        Key.DirectionLeft, Key.DirectionRight -> { overlay = Overlay.INFO; true }
                        else -> false
                    }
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
                // Negative totals are upward drags. The threshold is 80 dp converted to pixels, so
                // on a density of 2 a drag must pass 160 px. Shorter drags change nothing.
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
        // Without a manager, only the black background is drawn.
        if (m != null) {
            VideoSurface(m, aspect, Modifier.fillMaxSize())
        }

        // Full-surface states ------------------------------------------------
        if (inPip) {
            // No status overlays in picture-in-picture.
        } else if (playback.failed) {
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
                Text(
                    if (touch) "Tap to try again, swipe up/down to change channel"
                    else "Press OK to try again, Up/Down to change channel",
                    color = AppColors.onSurfaceDim,
                    modifier = Modifier.padding(top = 8.dp),
                )
            }
        } else if (playback.isBuffering) {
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
                Text(
                    "Reconnecting… (${playback.reconnectAttempt}/3)",
                    color = Color.White,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
        }

        // Number entry ---------------------------------------------------------
        if (digits.isNotEmpty() && !inPip) {
            // Keyed on zapList as well, so the preview name follows list changes. Input that does
            // not parse looks up -1.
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
        // This runs with the same delay and guard as the focus effect above, so the root can
        // receive keys as soon as the screen opens.
        delay(50)
        runCatching { rootFocus.requestFocus() }
    }

    // Dialogs ---------------------------------------------------------------
    when (dialog) {
        PlayerDialog.AUDIO -> {
            m?.let { mgr ->
                val tracks = remember { mgr.audioTracks() }
                if (tracks.isEmpty()) {
                    // The toast and the close run from an effect so that dialog is not written
                    // during composition.
                    LaunchedEffect(Unit) {
                        Toast.makeText(context, "No alternative audio tracks", 0).show()
                        dialog = PlayerDialog.NONE
                    }
                } else {
                    OptionDialog(
                        "Audio track",
                        tracks,
                        tracks.firstOrNull { it.selected },
                        { it.name },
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
                // A size of 1 means only "Off" is present and the stream has no real subtitle
                // tracks.
                if (tracks.size == 1) {
                    LaunchedEffect(Unit) {
                        Toast.makeText(context, "No subtitles in this stream", 0).show()
                        dialog = PlayerDialog.NONE
                    }
                } else {
                    OptionDialog(
                        "Subtitles",
                        tracks,
                        tracks.firstOrNull { it.selected && it.groupIndex >= 0 } ?: off,
                        { it.name },
                        { mgr.selectSubtitle(it) },
                        { dialog = PlayerDialog.NONE },
                    )
                }
            }
        }
        // The aspect ratio is stored in the view model, so this dialog works without a manager.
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
