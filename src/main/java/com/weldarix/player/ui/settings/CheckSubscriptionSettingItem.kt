/*
 * Draws the row that starts a subscription check. While licenseChecking is true the row reads
 * "Checking…". Otherwise a tap shows a toast and calls checkLicense on the view model, passing a
 * callback that toasts whatever message it gets back.
 */
package com.weldarix.player.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.weldarix.player.compat.Context
import com.weldarix.player.ui.components.SettingRow

internal class CheckSubscriptionSettingItem(
    private val licenseChecking: State<Boolean>,
    private val ctx: Context,
    private val viewModel: SettingsViewModel,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SettingRow(
            // The label shows progress while a check is running; taps are ignored meanwhile.
            if (licenseChecking.value) "Checking…" else "Check now",
            {
                // The flag is read when the tap happens, not when the row was composed, so a tap
                // that lands while a check is running does not call checkLicense again.
                if (!licenseChecking.value) {
                    toast(ctx, "Checking subscription…")
                    viewModel.checkLicense { toast(ctx, it) }
                }
            },
            Modifier.fillMaxWidth(),
            "Check your subscription with the OpenTV server",
            Icons.Filled.Refresh,
        )
    }
}
