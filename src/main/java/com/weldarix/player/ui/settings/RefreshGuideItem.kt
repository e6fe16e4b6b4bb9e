/*
 * Builds a single lazy-list settings row whose click calls the view model and then the toast
 * helper.
 */
package com.weldarix.player.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.weldarix.player.compat.Context
import com.weldarix.player.ui.components.SettingRow

/**
 * Settings row that starts an EPG refresh and shows a toast saying so.
 */
@Composable
fun LazyItemScope.RefreshGuideItem(viewModel: SettingsViewModel, context: Context) {
    // The click lambda is remembered with viewModel and context as keys, so a new handler is made
    // only when either of them changes.
    SettingRow(
        title = "Refresh guide now",
        onClick = remember(viewModel, context) {
            {
                viewModel.refreshEpg()
                toast(context, "Refreshing TV guide…")
            }
        },
        modifier = Modifier.fillMaxWidth(),
        icon = Icons.Filled.Refresh
    )
}
