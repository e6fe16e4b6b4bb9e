package com.weldarix.player.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.weldarix.player.ui.search.SearchScreen

/** Search destination: playing a result opens the player without a group. */
@Composable
internal fun AppNavHostSearchContent(navController: NavHostController) {
    // Results carry no group, unlike the guide, so only the channel id reaches the player.
    SearchScreen(
        onPlay = { navController.navigate(Routes.player(it.id)) },
        onBack = { navController.popBackStack() }
    )
}
