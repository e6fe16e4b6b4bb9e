package com.weldarix.player.ui.player

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.weldarix.player.compat.Context
import com.weldarix.player.compat.Toast
import com.weldarix.player.domain.Channel
import com.weldarix.player.domain.Program
import com.weldarix.player.player.PlaybackState
import com.weldarix.player.player.PlayerManager
import com.weldarix.player.ui.theme.AppColors

/** Small animated spinner drawn as a rotating Canvas arc. */
@Composable
private fun Spinner(modifier: Modifier = Modifier) {
    // One full turn takes 900 ms at constant speed and restarts at 0 degrees, so the rotation
    // never visibly reverses.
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
        // The arc is inset 6 px on each side, more than half the 8 px stroke, so the stroke and
        // its round caps stay inside the canvas. A 48 px canvas gives a 36 px arc box. The
        // 270-degree sweep leaves a 90-degree gap that shows the motion.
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

private fun currentChannelOf(channelState: State<Channel?>): Channel? = channelState.value

private fun nowNextOf(npState: State<List<Program>>): List<Program> = npState.value

private fun aspectOf(aspectState: State<AspectMode>): AspectMode = aspectState.value

private fun zapListOf(zapState: State<List<Channel>>): List<Channel> = zapState.value

private fun recentsOf(recentsState: State<List<Channel>>): List<Channel> = recentsState.value

private fun inPipOf(inPipState: State<Boolean>): Boolean = inPipState.value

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
    viewModel.onShown()
    // Every onShown is matched by onHidden when the effect leaves composition.
    return onDispose { viewModel.onHidden() }
}

/** Pressing Back closes the innermost open thing first, then exits the player. */
private fun handleExit(
    onExit: () -> Unit,
    dialog: MutableState<PlayerDialog>,
    overlay: MutableState<Overlay>,
    digits: MutableState<String>,
) {
    // Only one layer closes per press, in this order: dialog, then overlay, then typed digits. The
    // player exits only when none of them is open.
    when {
        dialogOf(dialog) != PlayerDialog.NONE -> setDialogValue(dialog, PlayerDialog.NONE)
        overlayOf(overlay) != Overlay.NONE -> setOverlayValue(overlay, Overlay.NONE)
        digitsOf(digits).isNotEmpty() -> setDigitsValue(digits, "")
        else -> onExit()
    }
}

private fun showLastChannelOrToast(viewModel: PlayerViewModel, context: Context) {
    // The toast appears only when lastChannel() returns false.
    if (!viewModel.lastChannel()) Toast.makeText(context, "No previous channel yet", 0).show()
}

private fun dialogAudioSelect(playerManager: PlayerManager, opt: com.weldarix.player.player.TrackOption) {
    playerManager.selectTrack(opt, androidx.media3.common.C.TRACK_TYPE_AUDIO)
}

private fun audioTrackLabel(opt: com.weldarix.player.player.TrackOption): String = opt.label

private fun dialogSubSelect(playerManager: PlayerManager, opt: com.weldarix.player.player.TrackOption) {
    // A negative group index marks the option that turns subtitles off. It has no track to select,
    // so subtitles are disabled instead.
    if (opt.groupIndex < 0) {
        playerManager.disableSubtitles()
    } else {
        playerManager.selectTrack(opt, androidx.media3.common.C.TRACK_TYPE_TEXT)
    }
}

private fun subTrackLabel(opt: com.weldarix.player.player.TrackOption): String = opt.label

private fun aspectModeLabel(mode: AspectMode): String = mode.label

private fun buildChannelListContent(
    header: String?,
    list: List<Channel>,
    currentId: Long?,
    startIndex: Int,
    focusRequester: FocusRequester,
    onSelect: (Channel) -> Unit,
): LazyListScope.() -> Unit = {
    if (header != null) item(key = "title") {
        // The header shows the list size, for example "Recent (5)".
        Text(
            text = "$header (${list.size})",
            style = MaterialTheme.typography.labelMedium,
            color = AppColors.textSecondary,
            modifier = Modifier.padding(start = 12.dp, top = 8.dp, bottom = 4.dp),
        )
    }
    items(list, key = { it.id }) { ch ->
        val j = list.indexOf(ch)
        // Numbers shown are 1-based, so index 0 appears as 1. Only the row at startIndex asks for
        // focus. If startIndex is outside the list, no row does.
        MiniChannelRow(
            channel = ch,
            isCurrent = ch.id == currentId,
            number = j + 1,
            index = j,
            requestFocus = j == startIndex,
            panelFocus = focusRequester,
            onSelect = onSelect,
        )
    }
}
