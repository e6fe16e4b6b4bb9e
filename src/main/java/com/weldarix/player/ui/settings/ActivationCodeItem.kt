/*
 * Renders the settings row that shows the licence's activation code in its masked form. Tapping
 * the row asks the view model to check the licence and shows each message that check passes back
 * as a toast.
 */
package com.weldarix.player.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Key
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.weldarix.player.compat.Context
import com.weldarix.player.data.license.Licence
import com.weldarix.player.ui.components.SettingRow

/**
 * The message is shown by calling the toast receiver lambda on the given context.
 */
@Composable
internal fun LazyItemScope.ActivationCodeItem(
    licence: Licence,
    viewModel: SettingsViewModel,
    context: Context,
    toast: Context.(String) -> Unit,
) = SettingRow(
    title = "Activation code",
    subtitle = licence.maskedCode,
    icon = Icons.Filled.Key,
    modifier = Modifier.fillMaxWidth(),
    onClick = { viewModel.checkLicense { context.toast(it) } },
)
