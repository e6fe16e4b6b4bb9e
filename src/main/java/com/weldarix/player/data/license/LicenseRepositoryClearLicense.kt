/*
 * Removes the cached licence payload, signature and check time, keeping the device id.
 */
package com.weldarix.player.data.license

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.clearLicense() {
    remove(LicenseRepository.Keys.payload)
    remove(LicenseRepository.Keys.sig)
    remove(LicenseRepository.Keys.lastCheck)
}
