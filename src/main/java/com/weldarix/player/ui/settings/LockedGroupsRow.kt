/*
 * Renders the row that leads to the locked-groups dialog, which is reached only through
 * Dlg.VerifyPin. With no PIN saved, a click shows a toast and routes to Dlg.SetPin instead. The
 * subtitle counts the locked groups and notes the session unlock.
 */
package com.weldarix.player.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.weldarix.player.compat.Context
import com.weldarix.player.data.repository.AppSettings
import com.weldarix.player.ui.components.SettingRow

internal class LockedGroupsRow(
    private val settings: State<AppSettings>,
    private val context: Context,
    private val dlg: MutableState<Dlg?>,
    private val unlocked: State<Boolean>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Only settings and context are keys. The PIN test reads settings.value inside the lambda,
        // so a PIN set later is seen without rebuilding it.
        val onClick = remember(settings, context) {
            {
                when {
                    settings.value.pin.isEmpty() -> {
                        toast(context, "Set a PIN first")
                        setDlg(dlg, Dlg.SetPin)
                    }
                    else -> setDlg(dlg, Dlg.VerifyPin(Dlg.LockedGroups))
                }
            }
        }
        SettingRow(
            "Locked groups",
            onClick,
            Modifier.fillMaxWidth(),
            countLabel(settings.value.lockedGroups.size, "group") +
                if (settings.value.lockedGroups.isNotEmpty() && unlocked.value) " \u00b7 unlocked this session" else "",
            Icons.Filled.Lock,
        )
    }
}
