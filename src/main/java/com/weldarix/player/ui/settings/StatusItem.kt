/*
 * Renders the licence status row, whose subtitle is the label taken from the current LicenseState.
 * A tap runs the licence check and shows each message it passes back as a toast.
 */
package com.weldarix.player.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.weldarix.player.compat.Context
import com.weldarix.player.data.license.LicenseState
import com.weldarix.player.ui.components.SettingRow

/**
 * Because licenseState.value is read inside this composable, the row recomposes and refreshes its
 * label whenever that state changes.
 */
@Composable
internal fun LazyItemScope.StatusItem(
    viewModel: SettingsViewModel,
    context: Context,
    toast: Context.(String) -> Unit,
    licenseState: State<LicenseState>,
) = SettingRow(
    title = "Status",
    subtitle = licenseState.value.licenseStatusLabel(),
    icon = Icons.Filled.VerifiedUser,
    modifier = Modifier.fillMaxWidth(),
    onClick = { viewModel.checkLicense { context.toast(it) } },
)
