/*
 * Adds a settings row that shows the current theme's label and, when tapped, sets the shared
 * dialog state to Dlg.Theme so the theme dialog can open.
 */
package com.weldarix.player.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.weldarix.player.data.repository.AppSettings
import com.weldarix.player.ui.components.SettingRow

internal class SettingsThemeItem(
    private val dlg: MutableState<Dlg?>,
    private val settings: State<AppSettings>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SettingRow(
            title = "Theme",
            onClick = remember { { dlg.value = Dlg.Theme } },
            modifier = Modifier.fillMaxWidth(),
            subtitle = settings.value.appearance.theme.label,
            icon = Icons.Filled.DarkMode,
        )
    }
}
