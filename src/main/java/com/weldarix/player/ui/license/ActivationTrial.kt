/*
 * Starts a trial, shows its returned text as the error, then clears busy.
 */
package com.weldarix.player.ui.license

import androidx.compose.runtime.MutableState
import com.weldarix.player.data.license.LicenseRepository

suspend fun startActivationTrial(
    license: LicenseRepository,
    error: MutableState<String?>,
    busy: MutableState<Boolean>
) {
    error.value = license.startTrial()
    // Runs only after startTrial returns; if it throws, busy stays set.
    busy.value = false
}
