/*
 * Wraps the playlist editor in a navigation entry and turns its done and back callbacks into back
 * stack changes on the controller passed to the constructor.
 */
package com.weldarix.player.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.weldarix.player.ui.onboarding.EditPlaylistScreen

class EditPlaylistDestination(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        EditPlaylistScreen(
            onDone = {
                // Go back to home if it is on the back stack, otherwise restart the graph at home.
                val popped = navController.popBackStack(Routes.HOME, inclusive = false)
                if (!popped) {
                    navController.navigate(Routes.HOME) {
                        // Popping up to the graph id inclusively clears every entry before home is
                        // pushed, so back from home leaves the graph instead of returning to this
                        // editor.
                        popUpTo(navController.graph.id) { inclusive = true }
                    }
                }
            },
            onBack = { navController.popBackStack() },
        )
    }
}
