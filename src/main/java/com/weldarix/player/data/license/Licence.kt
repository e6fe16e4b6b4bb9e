package com.weldarix.player.data.license

import kotlinx.serialization.Serializable

/** A licence code's record. */
@Serializable
data class Licence(
    val v: Int = 1,
    val code: String,
    val deviceId: String,
    val name: String = "",
    val status: String = "active",
    val expiresAt: Long? = null,       // epoch millis
    val issuedAt: Long = 0L,
    val offlineGraceMs: Long = 3 * 86_400_000L,
    val renewWhatsapp: String = "",
    val renewUrl: String = "",
    val autoRenew: Boolean = false,
    val trial: Boolean = false,
    val playlist: LicencePlaylist? = null,
) {
    /** [renewUrl], only if it is on the card-renew origin; otherwise null. */
    val cardRenewUrl: String?
        get() = renewUrl.takeIf { it.startsWith("https://renewals.example/renew?") }

    /** What to call the buy action: trials with a card link buy, others renew by card or WhatsApp. */
    val renewLabel: String
        get() = when {
            // This branch must stay before the next one, since a trial with a card link would also
            // match that branch.
            trial && cardRenewUrl != null -> "Buy OpenTV — A$30 / year"
            cardRenewUrl != null -> "Renew by card"
            else -> "Renew on WhatsApp"
        }

    /** Digits-only WhatsApp number, with a fallback number when none is set. */
    val whatsapp: String
        get() {
            // Strips spacing and symbols, e.g. "+61 400 123 456" becomes "61400123456".
            val digits = renewWhatsapp.filter(Char::isDigit)
            return if (digits.isEmpty()) "61000000000" else digits
        }

    /** "OTV-9Q4F-••••" — the full code is never shown here. */
    val maskedCode: String
        get() {
            val parts = code.split('-')
            // Only a code with exactly two dashes keeps its first two groups; any other shape
            // masks everything, so a malformed code never leaks characters.
            return if (parts.size == 3) "${parts[0]}-${parts[1]}-••••" else "OTV-••••-••••"
        }

    /** Whole days until expiry, never below zero; null when there is no expiry. */
    fun daysLeft(now: Long = System.currentTimeMillis()): Long? =
        expiresAt?.let { Math.floorDiv(it - now, 86_400_000L).coerceAtLeast(0L) }
}
