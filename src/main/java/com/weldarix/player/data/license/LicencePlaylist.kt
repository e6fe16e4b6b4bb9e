package com.weldarix.player.data.license

import kotlinx.serialization.Serializable

/**
 * Xtream playlist credentials carried by a licence.
 */
@Serializable
data class LicencePlaylist(
    val type: String = "xtream",
    val name: String = "OpenTV",
    val server: String,
    val username: String,
    val password: String,
) {
    // Server and credentials are kept out of the string form.
    override fun toString(): String = "LicencePlaylist(type=$type, name=$name)"
}
