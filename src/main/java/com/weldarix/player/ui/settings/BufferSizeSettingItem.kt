/*
 * Draws the buffer-size row of a settings list. Its subtitle is the label of the buffer profile in
 * the settings state, and a tap sets the dlg state to Dlg.Buffer.
 */
package com.weldarix.player.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Speed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.weldarix.player.data.repository.AppSettings
import com.weldarix.player.ui.components.SettingRow

internal class BufferSizeSettingItem(
    private val dlg: MutableState<Dlg?>,
    private val settings: State<AppSettings>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Arguments are positional in the order title, onClick, modifier, subtitle, icon. Because
        // settings.value is read during composition, a change of profile recomposes the row with
        // the new label.
        SettingRow(
            "Buffer size", { dlg.value = Dlg.Buffer }, Modifier.fillMaxWidth(),
            settings.value.bufferProfile.label, Icons.Filled.Speed,
        )
    }
}
