/*
 * Renders a connection-usage row from the account status state. It emits nothing when the status
 * or its maxConnections is null. A click asks the view model to refresh the account and then shows
 * a toast, whatever that refresh produces.
 */
package com.weldarix.player.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Devices
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.weldarix.player.compat.Context
import com.weldarix.player.data.repository.AccountStatus
import com.weldarix.player.ui.components.SettingRow

/** Connections status row (only if the account reports a connection cap). */
internal class ConnectionsRow(
    private val acc: State<AccountStatus?>,
    private val viewModel: SettingsViewModel,
    private val context: Context,
) {
    @Composable
    fun LazyItemScope.Render() {
        // If activeConnections is missing it counts as 0, so a cap of 2 with no count reads as 0 /
        // 2 in use.
        acc.value?.maxConnections?.let { max ->
            val active = acc.value?.activeConnections ?: 0
            // The warning suffix is appended once active reaches or passes the cap, for example at
            // 3 / 3 or 4 / 3.
            SettingRow(
                title = "Connections",
                subtitle = "$active / $max in use" +
                    if (active >= max) "  (all in use: stop another device to play here)" else "",
                icon = Icons.Filled.Devices,
                onClick = { viewModel.refreshAccount(); context.toast("Checking connections…") },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
