/*
 * Draws the user-agent row of a settings list. It shows the custom user agent from settings, and a
 * tap sets the dlg state to Dlg.UserAgent.
 */
package com.weldarix.player.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Web
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.weldarix.player.data.repository.AppSettings
import com.weldarix.player.ui.components.SettingRow

internal class UserAgentSettingItem(
    private val dlg: MutableState<Dlg?>,
    private val settings: State<AppSettings>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val ua = settings.value.customUserAgent
        // A blank value, including one made only of whitespace, shows "Default" instead. For
        // example, "  " gives "Default", while "Foo/1.0" is shown as it is.
        SettingRow("User agent", { dlg.value = Dlg.UserAgent }, Modifier.fillMaxWidth(),
            if (ua.isBlank()) "Default" else ua, Icons.Filled.Web)
    }
}
