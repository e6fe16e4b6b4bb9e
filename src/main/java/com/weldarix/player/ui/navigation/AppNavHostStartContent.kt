/*
 * Draws only a full-screen themed background while routing starts as a side effect, so the start
 * screen never shows content of its own.
 */
package com.weldarix.player.ui.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import com.weldarix.player.di.hiltViewModel
import com.weldarix.player.ui.theme.AppColors

/** Start destination: a plain background while [StartViewModel] decides where to route next. */
@Composable
internal fun AppNavHostStartContent(navController: NavHostController) {
    val vm: StartViewModel = hiltViewModel()
    Box(Modifier.fillMaxSize().background(AppColors.background))
    // The Unit key starts routing once when this destination enters composition, not on each
    // recomposition, and the routing is cancelled if the destination leaves composition first.
    LaunchedEffect(Unit) { StartRouter(vm, navController).route() }
}
