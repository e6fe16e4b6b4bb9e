/*
 * Renders the customer row of the settings list, titled with the licence holder's name. The row
 * attaches the supplied FocusRequester so the caller can move focus to it. A tap runs the licence
 * check and shows its messages as toasts.
 */
package com.weldarix.player.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.weldarix.player.compat.Context
import com.weldarix.player.data.license.Licence
import com.weldarix.player.ui.components.SettingRow

/**
 * A name that is empty or only whitespace is replaced by the fixed customer label, so the row
 * never shows a blank title.
 */
@Composable
internal fun LazyItemScope.CustomerSettingItem(
    licence: Licence,
    viewModel: SettingsViewModel,
    context: Context,
    toast: Context.(String) -> Unit,
    first: FocusRequester,
) = SettingRow(
    title = licence.name.ifBlank { "OpenTV customer" },
    subtitle = "Customer",
    icon = Icons.Filled.Person,
    modifier = Modifier
        .fillMaxWidth()
        .focusRequester(first),
    onClick = { viewModel.checkLicense { context.toast(it) } },
)
