package com.weldarix.player.ui.navigation

import androidx.lifecycle.ViewModel
import com.weldarix.player.data.repository.PlaylistRepository
import com.weldarix.player.data.repository.SettingsRepository
import com.weldarix.player.domain.CatalogProvider
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Resolves the launch destination from the playlist count, the current settings and,
 * when resuming the last channel, the loaded catalog.
 */
class StartViewModel(
    private val playlists: PlaylistRepository,
    private val settings: SettingsRepository,
    private val catalog: CatalogProvider,
) : ViewModel() {

    suspend fun resolve(): StartDestination {
        // No playlists yet means there is nothing to show, so first-run setup.
        if (playlists.count() == 0) return StartDestination.Onboarding

        val appSettings = settings.current()
        // A negative lastChannelId means none is recorded, so this is treated like the setting
        // being off and the catalog wait is skipped.
        if (!appSettings.openLastChannelOnStart || appSettings.lastChannelId < 0L) {
            return StartDestination.Home(autoPlayChannelId = null)
        }

        // Make sure the channel still exists before sending the player at it; waits at
        // most 3 seconds for the catalog, and a missing channel resumes without autoplay.
        val catalogData = withTimeoutOrNull(3_000) {
            // filterNotNull skips null emissions, so first() waits for an actual catalog rather
            // than returning null.
            catalog.catalog.filterNotNull().first()
        }
        // A timeout leaves catalogData null, which also resumes without autoplay.
        val stillExists = catalogData?.all?.any { it.id == appSettings.lastChannelId } ?: false
        return StartDestination.Home(
            autoPlayChannelId = if (stillExists) appSettings.lastChannelId else null,
        )
    }
}
