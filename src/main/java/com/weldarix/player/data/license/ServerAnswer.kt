/*
 * Result of an exchange with the server: success, refusal by the server, or failure of the
 * exchange itself.
 */
package com.weldarix.player.data.license

sealed interface ServerAnswer {
    /**
     * Success carries the payload and sig strings together with the Licence.
     */
    data class Ok(val payload: String, val sig: String, val licence: Licence) : ServerAnswer
    /** Refus du serveur. */
    data class Refused(val error: String, val message: String) : ServerAnswer
    /** Échec de l'échange. */
    data class Failed(val message: String) : ServerAnswer
}
