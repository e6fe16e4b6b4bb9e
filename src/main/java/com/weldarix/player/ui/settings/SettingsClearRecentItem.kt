/*
 * Adds a clickable settings row that clears the recently watched list through the view model and
 * then confirms it with a short toast.
 */
package com.weldarix.player.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.weldarix.player.compat.Context
import com.weldarix.player.ui.components.SettingRow

internal class SettingsClearRecentItem(
    private val viewModel: SettingsViewModel,
    private val context: Context,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SettingRow(
            title = "Clear recently watched",
            onClick = remember(viewModel, context) { {
                viewModel.clearRecents()
                // The toast is shown right after clearRecents is called, without waiting on any
                // result from it.
                context.toast("Recent list cleared")
            } },
            modifier = Modifier.fillMaxWidth(),
            icon = Icons.Filled.History,
        )
    }
}
