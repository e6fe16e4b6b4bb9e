/*
 * Shows the VOD player inside DarkTheme, and its back action pops the player entry off the back
 * stack.
 */
package com.weldarix.player.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.weldarix.player.ui.theme.DarkTheme
import com.weldarix.player.ui.vod.VodPlayerScreen

@Composable
fun VodPlayerRoute(navController: NavHostController, animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    DarkTheme {
        // Keyed on navController, so recomposition keeps the same lambda, and the () -> Unit type
        // drops popBackStack's Boolean result.
        val navigateUp: () -> Unit = remember(navController) { { navController.popBackStack() } }
        VodPlayerScreen(onBack = navigateUp)
    }
}
