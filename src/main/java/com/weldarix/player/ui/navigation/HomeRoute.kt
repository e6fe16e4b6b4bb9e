/*
 * Connects the home screen's five navigation callbacks to routes built by Routes, so HomeScreen
 * never handles the NavHostController itself. Each lambda is remembered with navController as its
 * key. Recompositions therefore pass HomeScreen the same instances until the controller changes.
 */
package com.weldarix.player.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.weldarix.player.domain.Channel
import com.weldarix.player.domain.GroupKey
import com.weldarix.player.domain.VodItem
import com.weldarix.player.ui.home.HomeScreen

@Composable
fun HomeRoute(navController: NavHostController, animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    // Playing a channel sends both its id and the group it was picked from, and Routes.player
    // escapes the group's route value for the query string.
    val openChannel = remember(navController) { { ch: Channel, grp: GroupKey -> navController.navigate(Routes.player(ch.id, grp)) } }
    val openVod = remember(navController) { { v: VodItem -> navController.navigate(Routes.vodDetail(v.key)) } }
    val openSearch = remember(navController) { { navController.navigate(Routes.SEARCH) } }
    val openSettings = remember(navController) { { navController.navigate(Routes.SETTINGS) } }
    // With no arguments, editPlaylist yields "playlist?id=-1&type=".
    val openEditPlaylist = remember(navController) { { navController.navigate(Routes.editPlaylist()) } }
    HomeScreen(
        onPlay = openChannel,
        onOpenVod = openVod,
        onOpenSearch = openSearch,
        onOpenSettings = openSettings,
        onAddPlaylist = openEditPlaylist,
    )
}
