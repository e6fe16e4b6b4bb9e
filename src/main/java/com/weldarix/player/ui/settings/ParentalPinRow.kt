/*
 * Renders the Parental PIN row. With no PIN saved, a click passes Dlg.SetPin to setDlg. Otherwise
 * it passes Dlg.PinOptions wrapped in Dlg.VerifyPin.
 */
package com.weldarix.player.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Password
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.weldarix.player.data.repository.AppSettings
import com.weldarix.player.ui.components.SettingRow

internal class ParentalPinRow(private val settings: State<AppSettings>, private val dlg: MutableState<Dlg?>) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Keyed only on the settings holder. The empty-PIN test runs inside the lambda on each
        // click, so it uses the current PIN rather than the one seen when the lambda was
        // remembered.
        val onClick = remember(settings) {
            {
                setDlg(dlg, if (settings.value.pin.isEmpty()) Dlg.SetPin else Dlg.VerifyPin(Dlg.PinOptions))
            }
        }
        SettingRow(
            "Parental PIN",
            onClick,
            Modifier.fillMaxWidth(),
            if (settings.value.pin.isEmpty()) "Not set" else "Set \u00b7 select to change or remove",
            Icons.Filled.Password,
        )
    }
}
