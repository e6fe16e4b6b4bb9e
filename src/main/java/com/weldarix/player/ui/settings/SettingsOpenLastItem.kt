/*
 * Adds a settings row that toggles whether the last channel opens on launch: tapping the row asks
 * the view model to store the flipped flag, and a trailing switch mirrors the stored value.
 */
package com.weldarix.player.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.weldarix.player.data.repository.AppSettings
import com.weldarix.player.ui.components.SettingRow

internal class SettingsOpenLastItem(
    private val viewModel: SettingsViewModel,
    private val settings: State<AppSettings>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SettingRow(
            title = "Open last channel on launch",
            onClick = remember(viewModel, settings) {
                { viewModel.setOpenLast(!settings.value.openLastChannelOnStart) }
            },
            modifier = Modifier.fillMaxWidth(),
            icon = Icons.Filled.PlayCircle,
            trailing = { Switch(checked = settings.value.openLastChannelOnStart, onCheckedChange = null) },
        )
    }
}
