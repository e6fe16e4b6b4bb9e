/*
 * Shows a settings row whose click calls SettingsViewModel.lockNow and then a toast, without
 * checking the PIN or opening any dialog.
 */
package com.weldarix.player.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.weldarix.player.compat.Context
import com.weldarix.player.ui.components.SettingRow

internal class LockAgainRow(private val viewModel: SettingsViewModel, private val context: Context) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Remembered against viewModel and context, so the same callback is reused across
        // recompositions until either one changes.
        val onClick = remember(viewModel, context) {
            {
                viewModel.lockNow()
                toast(context, "Locked content hidden")
            }
        }
        // No subtitle is passed and the icon is fixed.
        SettingRow("Lock again now", onClick, Modifier.fillMaxWidth(), icon = Icons.Filled.LockOpen)
    }
}
