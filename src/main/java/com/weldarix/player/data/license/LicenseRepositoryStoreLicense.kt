/*
 * Writes a server answer's payload and signature, stamping the check time with the current
 * wall-clock time rather than the licence's issue time.
 */
package com.weldarix.player.data.license

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.storeLicense(a: ServerAnswer.Ok) {
    set(LicenseRepository.Keys.payload, a.payload)
    set(LicenseRepository.Keys.sig, a.sig)
    set(LicenseRepository.Keys.lastCheck, System.currentTimeMillis())
}
