package com.weldarix.player.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.weldarix.player.data.repository.AppSettings

internal class SettingsAccentItem(
    private val viewModel: SettingsViewModel,
    private val settings: State<AppSettings>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Keyed on viewModel, AccentRow gets the same callback across recompositions until the
        // view model changes.
        AccentRow(accent = settings.value.appearance.accent, onAccentChange = remember(viewModel) { viewModel::setAccent })
    }
}
