/*
 * Sealed set of licence states: Loading and NeedsActivation carry no data, while the other four
 * each wrap the Licence they describe.
 */
package com.weldarix.player.data.license

/** État effectif de la licence. */
sealed interface LicenseState {
    data object Loading : LicenseState
    data object NeedsActivation : LicenseState
    data class Active(val licence: Licence) : LicenseState
    data class Expired(val licence: Licence) : LicenseState
    data class Suspended(val licence: Licence) : LicenseState
    data class Offline(val licence: Licence) : LicenseState
}
