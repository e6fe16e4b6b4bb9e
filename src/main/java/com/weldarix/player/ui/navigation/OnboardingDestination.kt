/*
 * Maps the onboarding screen's two choices to forward navigation: adding a playlist opens the
 * editor with the chosen type, and the test option opens the test stream route with its fixed URL;
 * both push on top, so back returns to onboarding.
 */
package com.weldarix.player.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.weldarix.player.ui.onboarding.OnboardingScreen

class OnboardingDestination(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        OnboardingScreen(
            onAddPlaylist = { type ->
                navController.navigate(Routes.editPlaylist(type = type))
            },
            onPlayTestStream = {
                navController.navigate(Routes.testStream(Routes.TEST_STREAM_URL))
            },
        )
    }
}
