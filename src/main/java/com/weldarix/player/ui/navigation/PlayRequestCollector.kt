/*
 * Turns each requested channel id into a player screen. It waits until the back stack leaves start
 * and onboarding.
 */
package com.weldarix.player.ui.navigation

import androidx.navigation.NavHostController

import com.weldarix.player.data.repository.PlayRequests

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

internal class PlayRequestCollector(
    private val navController: NavHostController,
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        // Wait until the start/onboarding flow has been left before opening the player.
        val entry = navController.currentBackStackEntryFlow.first {
            it.destination.route != Routes.START && it.destination.route != Routes.ONBOARDING
        }
        // Resets the shared pending channel id to null once the request is being handled.
        PlayRequests.channelId.value = null
        // An open player is popped first, so the new channel replaces it rather than stacking a
        // second player.
        if (entry.destination.route == Routes.PLAYER) navController.popBackStack()
        navController.navigate(Routes.player(value))
    }
}
