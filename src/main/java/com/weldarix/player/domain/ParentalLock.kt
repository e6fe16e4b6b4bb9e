package com.weldarix.player.domain

import com.weldarix.player.data.repository.SettingsRepository
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Parental-control logic. Adult content is hidden whenever a PIN is configured, UNLESS the current
 * session has unlocked with the correct PIN. The unlocked flag is held in memory only.
 *
 * PINs are verified against a SHA-256 hex hash (see [hash]/[matches]); [matches] also accepts a
 * short plaintext stored value.
 */
class ParentalLock(settingsRepository: SettingsRepository, scope: CoroutineScope) {
    /**
     * Starts false, so each new instance begins locked, and nothing persists the flag.
     */
    private val _unlocked = MutableStateFlow(false)
    val unlocked: StateFlow<Boolean> = _unlocked.asStateFlow()

    /** True = adult content must be filtered out. */
    val adultHidden: StateFlow<Boolean> =
        combine(settingsRepository.settings.map { it.pin.isNotEmpty() }, _unlocked) { pinSet, isUnlocked ->
            pinSet && !isUnlocked
        }.distinctUntilChanged().stateIn(scope, SharingStarted.Eagerly, initialValue = true)

    /**
     * Takes no PIN, so callers check it with matches() first.
     */
    fun unlock() { _unlocked.value = true }
    fun lock() { _unlocked.value = false }

    companion object {
        /** SHA-256 hex of `"opentv-pin:$pin"`. */
        fun hash(pin: String): String {
            // The fixed prefix makes this differ from a plain SHA-256 of the PIN.
            val digest = MessageDigest.getInstance("SHA-256").digest("opentv-pin:$pin".toByteArray())
            // Two lowercase hex digits per byte, so 32 bytes give 64 characters.
            return digest.joinToString("") { "%02x".format(it) }
        }

        /**
         * True when [pin] matches the [stored] value — which may be the hashed form, or a plaintext
         * PIN of at most 8 chars.
         */
        fun matches(stored: String, pin: String): Boolean {
            // An empty stored value or empty entry never matches.
            if (stored.isEmpty() || pin.isEmpty()) return false
            if (stored == hash(pin)) return true
            // A 64-character hash never reaches this plaintext comparison.
            return stored.length <= 8 && stored == pin
        }
    }
}
