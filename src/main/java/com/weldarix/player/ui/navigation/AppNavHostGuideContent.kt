package com.weldarix.player.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.weldarix.player.domain.GroupKey
import com.weldarix.player.ui.guide.GuideScreen

/** Guide destination: playing a channel opens the player with the selected group. */
@Composable
internal fun AppNavHostGuideContent(navController: NavHostController) {
    // The player is pushed above the guide, so Back from the player returns here.
    GuideScreen(
        onPlay = { channel, group -> navController.navigate(Routes.player(channel.id, group ?: GroupKey.All)) },
        onBack = { navController.popBackStack() }
    )
}
