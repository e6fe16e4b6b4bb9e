/*
 * Connects the settings screen to navigation: editing opens the playlist editor with or without a
 * playlist id, back pops this entry, and resetting setup restarts the stack at onboarding.
 */
package com.weldarix.player.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.weldarix.player.ui.settings.SettingsScreen

class SettingsDestination(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        SettingsScreen(
            onEditPlaylist = { navController.navigate(Routes.editPlaylist()) },
            onEditPlaylistById = { id -> navController.navigate(Routes.editPlaylist(id)) },
            onResetSetup = {
                navController.navigate(Routes.ONBOARDING) {
                    // Clearing the whole graph inclusively leaves onboarding as the only entry, so
                    // back cannot return to settings after a reset.
                    popUpTo(navController.graph.id) { inclusive = true }
                }
            },
            onBack = { navController.popBackStack() },
        )
    }
}
