/*
 * Draws the video-decoder row of a settings list. Its subtitle is the label of the decoder chosen
 * in settings, and a tap sets the dlg state to Dlg.Decoder.
 */
package com.weldarix.player.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Memory
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.weldarix.player.data.repository.AppSettings
import com.weldarix.player.ui.components.SettingRow

internal class VideoDecoderSettingItem(
    private val dlg: MutableState<Dlg?>,
    private val settings: State<AppSettings>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Positional arguments run title, onClick, modifier, subtitle, icon. Since settings.value
        // is read during composition, choosing a new decoder redraws the row with the new label.
        SettingRow(
            "Video decoder",
            { dlg.value = Dlg.Decoder },
            Modifier.fillMaxWidth(),
            settings.value.decoder.label,
            Icons.Filled.Memory,
        )
    }
}
