/*
 * Renders the settings row that shows how long the licence stays valid, using validUntilLabel from
 * the license UI package. A tap runs the licence check and shows each resulting message as a
 * toast.
 */
package com.weldarix.player.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Event
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.weldarix.player.compat.Context
import com.weldarix.player.data.license.Licence
import com.weldarix.player.ui.components.SettingRow
import com.weldarix.player.ui.license.validUntilLabel

/**
 * The label is rebuilt from the licence passed in on each composition.
 */
@Composable
internal fun LazyItemScope.ValidUntilItem(
    licence: Licence,
    viewModel: SettingsViewModel,
    context: Context,
    toast: Context.(String) -> Unit,
) = SettingRow(
    title = "Valid until",
    subtitle = validUntilLabel(licence),
    icon = Icons.Filled.Event,
    modifier = Modifier.fillMaxWidth(),
    onClick = { viewModel.checkLicense { context.toast(it) } },
)
