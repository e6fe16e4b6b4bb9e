/*
 * Renders the Text size row, showing the current appearance textSize label and passing
 * Dlg.TextSize to setDlg on click.
 */
package com.weldarix.player.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FormatSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.weldarix.player.data.repository.AppSettings
import com.weldarix.player.ui.components.SettingRow

internal class TextSizeRow(private val dlg: MutableState<Dlg?>, private val settings: State<AppSettings>) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Remembered with no keys, so the callback built at first composition, bound to the dlg
        // seen then, is kept while the row stays composed.
        val onClick = remember { { setDlg(dlg, Dlg.TextSize) } }
        SettingRow(
            "Text size",
            onClick,
            Modifier.fillMaxWidth(),
            settings.value.appearance.textSize.label,
            Icons.Filled.FormatSize,
        )
    }
}
