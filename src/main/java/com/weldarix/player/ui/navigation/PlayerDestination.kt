/*
 * Shows the player screen wrapped in DarkTheme; exit only pops this entry, returning to whichever
 * screen opened the player.
 */
package com.weldarix.player.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.weldarix.player.ui.player.PlayerScreen
import com.weldarix.player.ui.theme.DarkTheme

class PlayerDestination(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        DarkTheme {
            PlayerScreen(onExit = { navController.popBackStack() })
        }
    }
}
