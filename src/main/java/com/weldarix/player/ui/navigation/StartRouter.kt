/*
 * Sends the start screen to onboarding or home, as the start view model resolves.
 */
package com.weldarix.player.ui.navigation

import androidx.navigation.NavHostController

internal class StartRouter(
    private val vm: StartViewModel,
    private val navController: NavHostController,
) {
    suspend fun route() {
        when (val destination = vm.resolve()) {
            StartDestination.Onboarding -> navController.navigate(Routes.ONBOARDING) {
                // The inclusive pop removes the start entry itself, so back never returns to it.
                popUpTo(Routes.START) { inclusive = true }
            }
            is StartDestination.Home -> {
                navController.navigate(Routes.HOME) {
                    popUpTo(Routes.START) { inclusive = true }
                }
                // A resolved auto-play id pushes the player on top of home, so back from the
                // player lands on home.
                destination.autoPlayChannelId?.let { id ->
                    navController.navigate(Routes.player(id))
                }
            }
        }
    }
}
