/*
 * Draws the accent picker row inside a lazy settings list, showing the accent held in the settings
 * state and passing a chosen colour to the view model.
 */
package com.weldarix.player.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.weldarix.player.data.repository.AppSettings
import com.weldarix.player.domain.AccentColor

internal class SettingsAccentItem(
    private val viewModel: SettingsViewModel,
    private val settings: State<AppSettings>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The callback is remembered per view model, so recompositions hand AccentRow the same
        // lambda until viewModel changes.
        AccentRow(accent = settings.value.appearance.accent, onAccentChange = remember<(AccentColor) -> Unit>(viewModel) { { viewModel.setAccent(it) } })
    }
}
