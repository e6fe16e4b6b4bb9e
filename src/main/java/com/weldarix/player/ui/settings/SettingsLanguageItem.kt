/*
 * Adds a settings row that opens the content-language dialog by writing Dlg.ContentLanguage into a
 * dialog state shared with the caller, and shows the current language as its subtitle.
 */
package com.weldarix.player.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.weldarix.player.data.repository.AppSettings
import com.weldarix.player.ui.components.SettingRow

internal class SettingsLanguageItem(
    private val dlg: MutableState<Dlg?>,
    private val settings: State<AppSettings>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SettingRow(
            title = "Movies & series languages",
            onClick = remember { { dlg.value = Dlg.ContentLanguage } },
            modifier = Modifier.fillMaxWidth(),
            subtitle = "${settings.value.contentLanguage.label} · ${settings.value.contentLanguage.detail}",
            icon = Icons.Filled.Language,
        )
    }
}
