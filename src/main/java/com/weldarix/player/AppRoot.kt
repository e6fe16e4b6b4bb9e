package com.weldarix.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.weldarix.player.compat.BackBar
import com.weldarix.player.compat.BackDispatcher
import com.weldarix.player.compat.FloatingBackButton
import com.weldarix.player.compat.InputTracker
import com.weldarix.player.compat.ToastHost
import com.weldarix.player.compat.needsBackBar
import com.weldarix.player.ui.license.LicenseGate
import com.weldarix.player.ui.license.SubscriptionBanner
import com.weldarix.player.ui.navigation.AppNavHost
import com.weldarix.player.ui.theme.AppColors

/**
 * The window's content: the licence gate around the app, the subscription banner, the back bar or
 * floating back button for the current route, the navigation graph and the toast overlay.
 */
@Composable
fun AppRoot(navController: NavHostController) {
    val entry by navController.currentBackStackEntryAsState()
    val route = entry?.destination?.route
    // A registered BackHandler takes the press first; otherwise the back stack pops.
    val onBack: () -> Unit = { if (!BackDispatcher.dispatch()) navController.popBackStack() }
    Box(
        Modifier
            .fillMaxSize()
            .background(AppColors.background)
            // Mouse moves make the mouse the active input; any key hands it to the keyboard/remote.
            .onPointerEvent(PointerEventType.Move) {
                InputTracker.mouse = true
                InputTracker.lastMove = System.currentTimeMillis()
            }
            .onPreviewKeyEvent { InputTracker.mouse = false; false },
    ) {
        LicenseGate {
            Column(Modifier.fillMaxSize()) {
                SubscriptionBanner()
                if (needsBackBar(route)) BackBar(onBack)
                Box(Modifier.weight(1f)) {
                    AppNavHost(navController)
                    FloatingBackButton(route, onBack)
                }
            }
        }
        ToastHost()
    }
}
