/*
 * Checks that Graph.create builds an instance of each listed screen view model from an empty
 * SavedStateHandle, and that it throws IllegalArgumentException for a class it has no recipe for.
 */
package com.weldarix.player.di

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.weldarix.player.ui.guide.GuideViewModel
import com.weldarix.player.ui.home.DashboardViewModel
import com.weldarix.player.ui.home.HomeViewModel
import com.weldarix.player.ui.navigation.SessionHostViewModel
import com.weldarix.player.ui.navigation.StartViewModel
import com.weldarix.player.ui.onboarding.EditPlaylistViewModel
import com.weldarix.player.ui.player.PlayerViewModel
import com.weldarix.player.ui.search.SearchViewModel
import com.weldarix.player.ui.settings.SettingsViewModel
import com.weldarix.player.ui.vod.VodBrowserViewModel
import com.weldarix.player.ui.vod.VodDetailViewModel
import com.weldarix.player.ui.vod.VodPlayerViewModel
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import org.junit.Test

class GraphTest {
    @Test
    fun createBuildsEveryViewModelTheScreensAskFor() {
        // A view model that a screen newly asks for has to be added here to be covered.
        val kinds = listOf(
            StartViewModel::class, SessionHostViewModel::class, HomeViewModel::class,
            DashboardViewModel::class, GuideViewModel::class, SearchViewModel::class,
            EditPlaylistViewModel::class, PlayerViewModel::class, VodBrowserViewModel::class,
            VodDetailViewModel::class, VodPlayerViewModel::class, SettingsViewModel::class,
        )
        // simpleName is the failure message, naming the class that was not built; each gets a new,
        // empty SavedStateHandle, so each must build without navigation arguments.
        for (kind in kinds) assertTrue(kind.isInstance(Graph.create(kind, SavedStateHandle())), kind.simpleName)
        // A class the graph does not know is refused rather than built half-wired.
        assertFailsWith<IllegalArgumentException> { Graph.create(ViewModel::class, SavedStateHandle()) }
    }
}
