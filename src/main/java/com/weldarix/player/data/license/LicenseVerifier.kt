package com.weldarix.player.data.license

import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64

/** Vérifie localement une signature ECDSA avec la clé publique embarquée.
 *  Clé PUBLIQUE uniquement : il est impossible d'en déduire la clé privée. */
object LicenseVerifier {

    private const val PUBLIC_KEY_SPKI =
        "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEAPpM5AzCYs9pTEMgWBzzVs1aDUlqVZ7YJin612I5YTx/1/PGg16SE4uMP/d3Doe+cyBLnhS1ZeqXKcXQmr2WlA=="

    private val publicKey: PublicKey by lazy {
        KeyFactory.getInstance("EC")
            .generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY_SPKI)))
    }

    /** @return la charge utile signée si la signature est valide, null sinon. */
    fun verify(payloadB64: String, sigB64: String): ByteArray? = runCatching {
        // Bad Base64 or a key that fails to parse throws, and runCatching turns that into null.
        val payload = Base64.getDecoder().decode(payloadB64.trim())
        val raw = Base64.getDecoder().decode(sigB64.trim())
        // Only a 64-byte r||s pair (32 bytes each) is checked; any other size returns null.
        if (raw.size != 64) return null
        val signature = Signature.getInstance("SHA256withECDSA").apply {
            initVerify(publicKey)
            update(payload)
        }
        // SHA256withECDSA attend une signature DER, pas « IEEE P1363 » (r||s) :
        // conversion R||S (32+32 octets) → DER avant contrôle.
        if (signature.verify(rawToDer(raw))) payload else null
    }.getOrNull()

    fun rawToDer(raw: ByteArray): ByteArray {
        require(raw.size % 2 == 0)
        val half = raw.size / 2
        val body = integer(raw.copyOfRange(0, half)) + integer(raw.copyOfRange(half, raw.size))
        val out = ByteArrayOutputStream()
        out.write(0x30)
        out.write(length(body.size))
        out.write(body)
        return out.toByteArray()
    }

    /**
     * For a 64-byte signature the body is at most 70 bytes, so the short form applies.
     */
    private fun length(n: Int): ByteArray =
        if (n < 128) byteArrayOf(n.toByte())
        else if (n <= 0xFF) byteArrayOf(0x81.toByte(), n.toByte())
        else byteArrayOf(0x82.toByte(), (n shr 8).toByte(), n.toByte())

    private fun integer(bytes: ByteArray): ByteArray {
        // toByteArray drops leading zeros and adds 0x00 when the top bit is set, e.g. 32 bytes
        // starting 0x80 become 33.
        val v = BigInteger(1, bytes).toByteArray()
        return byteArrayOf(0x02) + length(v.size) + v
    }
}
