/*
 * Renders the settings row naming this device, using the view model's deviceName as the subtitle.
 * A tap runs the licence check and shows each message it reports as a toast.
 */
package com.weldarix.player.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Computer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.weldarix.player.compat.Context
import com.weldarix.player.ui.components.SettingRow

/**
 * deviceName is read while the row composes.
 */
@Composable
internal fun LazyItemScope.DeviceNameItem(
    viewModel: SettingsViewModel,
    context: Context,
    toast: Context.(String) -> Unit,
) = SettingRow(
    title = "This device",
    subtitle = viewModel.deviceName,
    icon = Icons.Filled.Computer,
    modifier = Modifier.fillMaxWidth(),
    onClick = { viewModel.checkLicense { context.toast(it) } },
)
