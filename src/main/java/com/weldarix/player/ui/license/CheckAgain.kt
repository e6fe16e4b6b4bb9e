/*
 * Re-runs the license check and stores its result, which the nullable message may hold as null.
 */
package com.weldarix.player.ui.license

import androidx.compose.runtime.MutableState
import com.weldarix.player.data.license.LicenseRepository

suspend fun checkAgain(
    license: LicenseRepository,
    message: MutableState<String?>
) {
    message.value = license.check()
}
