package com.weldarix.player.compat

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import com.weldarix.player.ui.theme.AppColors
import kotlinx.coroutines.delay

// --- Minimal android.* surfaces that portable code touches ---
val AppContext: Context = Context()
/**
 * The default is AppContext, so reads need no provider further up the tree.
 */
val LocalContext = staticCompositionLocalOf { AppContext }

// Toast stand-in — a brief overlay near the bottom.
@Composable
fun ToastHost() {
    // Each value is a text and duration in milliseconds pair, or null when nothing is shown.
    val toast by Toast.current.collectAsState()
    // Keyed on the toast, so a new toast cancels the previous wait and starts its own timer.
    LaunchedEffect(toast) {
        toast?.let { (_, ms) ->
            delay(ms)
            // The identity check clears only the toast this effect was started for, so a toast
            // posted during the delay is not wiped.
            if (Toast.current.value === toast) Toast.current.value = null
        }
    }
    Box(Modifier.fillMaxSize().padding(bottom = 48.dp), contentAlignment = Alignment.BottomCenter) {
        AnimatedVisibility(visible = toast != null, enter = fadeIn(), exit = fadeOut()) {
            Text(toast?.first ?: "", Modifier
                .background(Color(0xE6202634), RoundedCornerShape(24.dp))
                .padding(horizontal = 22.dp, vertical = 12.dp), color = Color.White)
        }
    }
}

// --- BackHandler replacement driven by the global back dispatcher ---
@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    // Lets the registered entry always call the latest onBack without registering again.
    val cb by rememberUpdatedState(onBack)
    // One entry per call site for as long as it stays composed.
    val entry = remember { BackDispatcher.Entry() }
    // Copies the current enabled flag and callback after every recomposition, so the dispatcher
    // sees changes without a remove and re-add.
    SideEffect { entry.enabled = enabled; entry.onBack = { cb() } }
    // Keyed on the remembered entry, so this runs once when the handler enters composition and
    // removes the entry when it leaves.
    DisposableEffect(entry) {
        // The fields are set before add, so the entry is never registered with default values.
        entry.enabled = enabled; entry.onBack = { cb() }
        BackDispatcher.add(entry)
        onDispose { BackDispatcher.remove(entry) }
    }
}

// Immersive playback routes (player/*, vodplay).
fun isPlayerRoute(route: String?) =
    route != null && (route.startsWith("player") || route == "vodplay")

// Routes that aren't an entry screen (start, onboarding, home) or a player
// route get a back bar at the top.
fun needsBackBar(route: String?): Boolean = route != null &&
    route !in setOf("start", "onboarding", "home") && !isPlayerRoute(route)

@Composable
private fun BackPill(onBack: () -> Unit, modifier: Modifier = Modifier, overVideo: Boolean = true) {
    // Over video the pill is a translucent dark shape; on ordinary screens it uses the theme's
    // raised surface colors.
    val bg = if (overVideo) Color(0xD9202634) else AppColors.surfaceRaised
    val fg = if (overVideo) Color.White else AppColors.onSurface
    Row(
        modifier.background(bg, RoundedCornerShape(20.dp)).clickable(onClick = onBack).pointerHoverIcon(PointerIcon.Hand).padding(start = 10.dp, top = 7.dp, end = 16.dp, bottom = 7.dp),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", Modifier.size(18.dp), tint = fg)
        Spacer(Modifier.size(6.dp))
        Text("Back", color = fg)
    }
}

// A back strip for screens that need one — see needsBackBar above.
@Composable
fun BackBar(onBack: () -> Unit) {
    Box(Modifier.fillMaxWidth().padding(start = 14.dp, top = 10.dp, bottom = 2.dp), contentAlignment = Alignment.TopStart) {
        BackPill(onBack, overVideo = false)
    }
}

// Back affordance for the player routes only (player/*, vodplay) — shown
// while the mouse is in use and has moved within the last 3 seconds.
@Composable
fun FloatingBackButton(route: String?, onBack: () -> Unit) {
    // Off player routes nothing is composed, so neither the ticker nor the overlay runs.
    if (!isPlayerRoute(route)) return
    val now = remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Refreshes the clock every 500 ms so the button hides without new input. For example, with
    // lastMove at 10000, a tick at 12500 keeps it visible, and at 13000 the difference is 3000,
    // which is not below 3000, so it hides.
    LaunchedEffect(route) { while (true) { delay(500); now.longValue = System.currentTimeMillis() } }
    val visible = InputTracker.mouse && now.longValue - InputTracker.lastMove < 3000
    AnimatedVisibility(visible = visible, enter = fadeIn(), exit = fadeOut()) {
        BackPill(onBack, Modifier.padding(14.dp))
    }
}
