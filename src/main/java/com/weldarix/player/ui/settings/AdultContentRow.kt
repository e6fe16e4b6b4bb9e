/*
 * Renders the settings row that shows or hides adult content, picking its click action, subtitle
 * and icon from the saved PIN and the session unlock flag. The caller supplies the shared State
 * holders and the dialog slot. The row only reads that state, asks SettingsViewModel to lock, or
 * passes a Dlg choice to setDlg.
 */
package com.weldarix.player.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.weldarix.player.compat.Context
import com.weldarix.player.data.repository.AppSettings
import com.weldarix.player.ui.components.SettingRow

internal class AdultContentRow(
    private val settings: State<AppSettings>,
    private val context: Context,
    private val unlocked: State<Boolean>,
    private val viewModel: SettingsViewModel,
    private val dlg: MutableState<Dlg?>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Keyed on the State holders, not on their values, so the lambda survives recomposition
        // but still reads settings.value and unlocked.value at the moment of the click.
        val onClick = remember(settings, context, unlocked, viewModel) {
            {
                // Order matters: an empty PIN is checked before the unlock flag, so with no PIN
                // every click asks for one first, and the subtitle and icon use the same
                // precedence.
                when {
                    settings.value.pin.isEmpty() -> {
                        toast(context, "Set a PIN to hide adult content")
                        setDlg(dlg, Dlg.SetPin)
                    }
                    unlocked.value -> {
                        viewModel.lockNow()
                        toast(context, "Adult content and locked groups hidden")
                    }
                    else -> setDlg(dlg, Dlg.Unlock)
                }
            }
        }
        SettingRow(
            "Adult content",
            onClick,
            Modifier.fillMaxWidth(),
            when {
                settings.value.pin.isEmpty() -> "Shown (set a PIN to hide it)"
                unlocked.value -> "Unlocked until the app is closed \u00b7 select to lock"
                else -> "Hidden everywhere \u00b7 select and enter the PIN to show it"
            },
            if (unlocked.value || settings.value.pin.isEmpty()) Icons.Filled.LockOpen else Icons.Filled.Lock,
        )
    }
}
