/*
 * Connects the VOD detail screen to navigation. Play pushes the fixed vodplay route, and back pops
 * the current entry.
 */
package com.weldarix.player.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.weldarix.player.ui.vod.VodDetailScreen

@Composable
fun VodDetailRoute(navController: NavHostController, animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    // VOD_PLAYER takes no arguments, so the route does not say which item plays.
    val openPlayer = remember(navController) { { navController.navigate(Routes.VOD_PLAYER) } }
    // popBackStack returns a Boolean, and the declared () -> Unit type makes the lambda discard it
    // to match onBack.
    val navigateUp: () -> Unit = remember(navController) { { navController.popBackStack() } }
    VodDetailScreen(
        onPlay = openPlayer,
        onBack = navigateUp,
    )
}
