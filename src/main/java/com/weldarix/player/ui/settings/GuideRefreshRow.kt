/*
 * Renders the guide auto-refresh row and shows epgRefreshHours from the settings state in its
 * subtitle. A click only sets the shared dialog state to Dlg.EpgInterval. Whatever observes that
 * state decides what appears.
 */
package com.weldarix.player.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.weldarix.player.data.repository.AppSettings
import com.weldarix.player.ui.components.SettingRow

/** Guide auto-refresh interval. */
internal class GuideRefreshRow(
    private val dlg: MutableState<Dlg?>,
    private val settings: State<AppSettings>,
) {
    @Composable
    fun LazyItemScope.Render() {
        // The subtitle always uses the plural, so a value of 1 reads as Every 1 hours.
        SettingRow(
            title = "Guide auto-refresh",
            subtitle = "Every ${settings.value.epgRefreshHours} hours",
            icon = Icons.Filled.Schedule,
            onClick = { dlg.value = Dlg.EpgInterval },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
