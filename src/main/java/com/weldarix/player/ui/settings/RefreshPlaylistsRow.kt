/*
 * Renders a row that triggers a playlist refresh through the view model and shows a toast.
 */
package com.weldarix.player.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.weldarix.player.compat.Context
import com.weldarix.player.ui.components.SettingRow

/** Refresh all playlists now. */
internal class RefreshPlaylistsRow(
    private val viewModel: SettingsViewModel,
    private val context: Context,
) {
    @Composable
    fun LazyItemScope.Render() {
        // The toast is shown right after refreshPlaylist is called with no arguments, whatever
        // that call does. It confirms only that the request was made.
        SettingRow(
            title = "Refresh all playlists now",
            icon = Icons.Filled.Refresh,
            onClick = { viewModel.refreshPlaylist(); context.toast("Refreshing playlists…") },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
