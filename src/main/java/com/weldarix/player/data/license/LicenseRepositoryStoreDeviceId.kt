/*
 * Writes the device id only when none is stored, so an existing id is never replaced.
 */
package com.weldarix.player.data.license

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.storeDeviceId(id: String) {
    if (get(LicenseRepository.Keys.deviceId) == null) {
        this[LicenseRepository.Keys.deviceId] = id
    }
}
