/*
 * Closes the live session for each back stack entry whose route is not home, player or start. A
 * null route closes it too.
 */
package com.weldarix.player.ui.navigation

import androidx.navigation.NavBackStackEntry

import com.weldarix.player.player.LiveSession

import kotlinx.coroutines.flow.FlowCollector

internal class SessionCloseCollector(
    private val session: LiveSession,
) : FlowCollector<NavBackStackEntry> {
    override suspend fun emit(value: NavBackStackEntry) {
        val route = value.destination.route
        if (route != Routes.HOME &&
            route != Routes.PLAYER &&
            route != Routes.START
        ) session.close()
    }
}
