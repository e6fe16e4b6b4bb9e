package com.weldarix.player.data.license

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.weldarix.player.compat.Log
import com.weldarix.player.data.repository.PlaylistRepository
import com.weldarix.player.work.RefreshScheduler
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

const val LICENSE_BASE_URL = "https://license-server.example"

const val APP_PRICE_LABEL = "A$30 / year"

const val BUY_URL = "https://license-server.example/buy"

const val TRIAL_DAYS = 7

/**
 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
 */
private const val DAY = 24L * 60 * 60 * 1000

const val DEFAULT_RENEW_WHATSAPP = "61400000000"

private const val RECHECK_MS = 12L * 60L * 60L * 1000L // 12 hours

/**
 * Holds the current [LicenseState] and decides when the app may be used.
 *
 * The server answers with a payload and a signature, which are verified on the
 * device and cached locally, bound to this device's id. State is evaluated
 * locally from the cached licence, the time of the last verified server answer
 * and the licence's offline grace.
 */
class LicenseRepository(
    private val dataStore: DataStore<Preferences>,
    okHttp: OkHttpClient,
    private val json: Json,
    private val playlists: () -> PlaylistRepository,
    private val scheduler: () -> RefreshScheduler,
    private val scope: CoroutineScope
) {
    /**
     * These timeouts apply only to licence calls. The builder derives from the shared client, so
     * the rest of its configuration carries over.
     */
    private val http = okHttp.newBuilder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /** Base URL of the licence server. Override with -Dopentv.licenseUrl=... */
    private val baseUrl = (System.getProperty("opentv.licenseUrl")
        ?: "https://license.example").trimEnd('/')

    /**
     * Kotlin's Mutex is not reentrant, so code holding it must never call activate, startTrial,
     * check or reevaluate, or it will wait forever.
     */
    private val mutex = Mutex()

    private val _state = MutableStateFlow<LicenseState>(LicenseState.Loading)
    val state = _state.asStateFlow()

    /**
     * An *event* counter that bumps every time the state moves into
     * [LicenseState.Active] from any other state. Re-emitting the same Active
     * state is not an event.
     */
    private val _unlocks = MutableStateFlow(0)
    val unlocks = _unlocks.asStateFlow()

    /** True while a server validation or trial request is in flight. */
    private val _checking = MutableStateFlow(false)
    val checking = _checking.asStateFlow()

    /** Whether the banner was dismissed in this session. */
    val bannerDismissed = MutableStateFlow(false)

    /** Called when evaluation moves the state off Active. */
    @Volatile var onLock: () -> Unit = {}

    /** The machine's name, used to label this device. */
    val deviceName: String by lazy { computerName() }
    /**
     * Any OS name without "win" is treated as the Mac, including Linux.
     */
    val platform: String =
        if ((System.getProperty("os.name") ?: "").lowercase().contains("win")) "windows" else "mac"

    /** Monotonic time of the last verified server answer, for the offline grace. */
    @Volatile private var lastOkNanos: Long? = null
    private var started = false
    private var ticker: Job? = null

    /** The licence behind the current state, if any — exposed even when Expired. */
    val licence: Licence?
        get() = when (val s = _state.value) {
            is LicenseState.Active -> s.licence
            is LicenseState.Expired -> s.licence
            is LicenseState.Suspended -> s.licence
            is LicenseState.Offline -> s.licence
            else -> null
        }

    // ---- Boot --------------------------------------------------------------

    /**
     * Boot: read the cached licence, evaluate it locally, check it with the
     * server, then start the periodic re-evaluation. Runs only once.
     */
    @Synchronized
    fun start() {
        if (started) return
        started = true
        // After a process start lastOkNanos is null, so this first local evaluation rests only on
        // issuedAt and the grace.
        scope.launch {
            val stored = loadStored()
            if (stored == null) {
                setState(LicenseState.NeedsActivation)
            } else {
                val local = evaluate(stored)
                // An offline result is not published here; the check below decides.
                if (local !is LicenseState.Offline) setState(local)
                // The state stays Loading until this returns when the local result was Offline.
                check()
            }
            // The ticker starts only after the first check finishes. From then on it re-evaluates
            // every 60 s, and checks with the server every 12 h, until the scope is cancelled.
            ticker = scope.launch { startLoop() }
        }
    }

    // ---- Activation --------------------------------------------------------

    /**
     * Activate this device with a typed code. Returns an error message on
     * failure, or null on success.
     */
    suspend fun activate(rawCode: String): String? {
        val code = normaliseCode(rawCode)
            ?: return "Enter the code in the form OTV-XXXX-XXXX."
        // The code is normalised before taking the lock, so a malformed code returns at once
        // without waiting on a running check.
        return mutex.withLock {
            val body = buildJsonObject {
                put("code", code)
                put("deviceId", deviceId())
                put("deviceName", deviceName)
                put("platform", platform)
            }
            when (val a = post("/v1/activate", body)) {
                is ServerAnswer.Ok -> {
                    store(a)
                    applyPlaylist(a.licence)
                    setState(evaluate(a.licence))
                    null
                }
                is ServerAnswer.Refused -> a.message
                is ServerAnswer.Failed -> a.message
            }
        }
    }

    // ---- Validation --------------------------------------------------------

    /**
     * Start a trial for this device, sending its id and its hardware fingerprint.
     * Returns an error message on failure, or null on success.
     */
    suspend fun startTrial(): String? = mutex.withLock {
        _checking.value = true
        try {
            val body = buildJsonObject {
                put("deviceId", deviceId())
                put("hwId", hardwareId)
                put("deviceName", deviceName)
                put("platform", platform)
            }
            when (val a = post("/v1/trial", body)) {
                is ServerAnswer.Ok -> {
                    store(a)
                    setState(evaluate(a.licence))
                    null
                }
                is ServerAnswer.Refused -> a.message
                is ServerAnswer.Failed -> a.message
            }
        } finally {
            _checking.value = false
        }
    }

    /**
     * Validate the stored licence with the server, under the same mutex [activate]
     * holds, so the two never interleave. Returns a message describing the outcome.
     */
    suspend fun check(): String? = mutex.withLock {
        // The stored pair is re-verified on every check, so a tampered cache reads as not
        // activated.
        val current = loadStored()
        if (current == null) {
            setState(LicenseState.NeedsActivation)
            return@withLock "Not activated"
        }
        // Set only after the null case, so "Not activated" never toggles the checking flag.
        _checking.value = true
        try {
            val body = buildJsonObject {
                put("code", current.code)
                put("deviceId", deviceId())
            }
            when (val a = post("/v1/check", body)) {
                is ServerAnswer.Ok -> {
                    store(a)
                    applyPlaylist(a.licence)
                    setState(evaluate(a.licence))
                    "Subscription checked"
                }
                is ServerAnswer.Refused -> {
                    // A revoked or unknown activation clears the stored licence;
                    // any other refusal keeps evaluating locally.
                    if (a.error == "not_activated" || a.error == "not_found") {
                        // The cache is cleared before the state changes, so a later loadStored
                        // cannot bring the licence back.
                        clear()
                        setState(LicenseState.NeedsActivation)
                    } else {
                        setState(evaluate(current))
                    }
                    a.message
                }
                is ServerAnswer.Failed -> {
                    // The server couldn't be used: stay on local evaluation.
                    setState(evaluate(current))
                    a.message
                }
            }
        } finally {
            _checking.value = false
        }
    }

    /**
     * Fire-and-forget validation. [onDone] receives the outcome.
     */
    fun checkInBackground(onDone: (String) -> Unit = {}) {
        scope.launch {
            val outcome = check()
            // A null outcome is passed on as an empty string.
            onDone(outcome ?: "")
        }
    }

    /**
     * Re-derive state from the current licence with a fresh clock, taking the same
     * mutex as the server calls.
     */
    internal suspend fun reevaluate() {
        mutex.withLock {
            // Only Active, Expired, Suspended and Offline carry a licence. In Loading or
            // NeedsActivation this does nothing.
            licence?.let { setState(evaluate(it)) }
        }
    }

    /** Derive a state from a cached [Licence] using the local clock + grace rule. */
    private fun evaluate(lic: Licence): LicenseState {
        val nowMs = System.currentTimeMillis()
        // Active without further checks while the last verified server answer is
        // within the offline grace.
        val checkedRecently = lastOkNanos?.let {
            // nanoTime differences are unaffected by wall-clock changes. With a 3-day grace
            // (259,200,000 ms), an answer verified 2 days ago keeps the licence Active even if the
            // clock is moved.
            System.nanoTime() - it < TimeUnit.MILLISECONDS.toNanos(lic.offlineGraceMs)
        } ?: false

        return when {
            // Branch order matters: suspended beats expired, and both beat a recent server check,
            // so a fresh check never reopens an expired licence.
            lic.status == "suspended" -> LicenseState.Suspended(lic)
            // Expired when the server says so, or when the expiry has passed.
            // No expiry means current.
            lic.status == "expired" ||
                (lic.expiresAt != null && nowMs >= lic.expiresAt) -> LicenseState.Expired(lic)

            checkedRecently -> LicenseState.Active(lic)
            // A clock more than a day before the issue time can't vouch for anything.
            nowMs < lic.issuedAt - ONE_DAY_MS -> LicenseState.Offline(lic)
            // Otherwise open only while the issue time is within grace.
            nowMs - lic.issuedAt > lic.offlineGraceMs -> LicenseState.Offline(lic)
            else -> LicenseState.Active(lic)
        }
    }

    private fun setState(state: LicenseState) {
        val old = _state.value
        // A state equal to the current one changes nothing: no unlock is counted and onLock does
        // not run.
        if (old == state) return
        val wasOpen = old is LicenseState.Active
        val isOpen = state is LicenseState.Active
        // The unlock event is counted before the new state is visible.
        if (isOpen && !wasOpen) {
            _unlocks.value += 1
        }
        _state.value = state
        // Only leaving Active runs the lock hook; its failures are ignored.
        if (wasOpen && !isOpen) {
            runCatching { onLock() }
        }

    }

    /** Add or update the licence's managed playlist and refresh it when it changed. */
    private suspend fun applyPlaylist(lic: Licence) {
        val p = lic.playlist ?: return
        try {
            val (id, changed) = playlists().upsertManaged(p.server, p.username, p.password)
            if (changed) scheduler().refreshPlaylistNow(id)
        } catch (e: Throwable) {
            // Cancellation is rethrown so that cancelling the caller still stops it. Every other
            // failure is swallowed here.
            if (e is CancellationException) throw e
            // A playlist failure never fails the caller; the exception itself is not logged.
            Log.w(TAG, "Could not set up the subscription playlist")
        }
    }

    // ---- Networking --------------------------------------------------------

    private suspend fun post(path: String, body: kotlinx.serialization.json.JsonObject): ServerAnswer =
        withContext(Dispatchers.IO) {
            try {
                val req = Request.Builder()
                    .url(baseUrl + path)
                    .post(body.toString().toRequestBody("application/json".toMediaType()))
                    .build()
                http.newCall(req).execute().use { res ->
                    val text = res.body?.string().orEmpty()
                    // A body that is not a JSON object gives a null root, so the fallbacks below
                    // apply.
                    val root = runCatching { json.parseToJsonElement(text) as? JsonObject }.getOrNull()
                    // Any non-200, including 5xx, becomes Refused. For example, an empty 503 gives
                    // error "http_503".
                    if (res.code != 200) {
                        // Pass the server's error and message straight through.
                        val err = root?.get("error")?.jsonPrimitive?.content ?: "http_${res.code}"
                        val msg = root?.get("message")?.jsonPrimitive?.content
                            ?: "The subscription server had a problem (HTTP ${res.code}). Try again in a minute."
                        return@use ServerAnswer.Refused(err, msg)
                    }
                    val payload = root?.get("payload")?.jsonPrimitive?.content
                    val sig = root?.get("sig")?.jsonPrimitive?.content
                    val lic = if (payload != null && sig != null) parseVerified(payload, sig) else null
                    if (payload == null || sig == null || lic == null) {
                        // A 200 that doesn't verify is an untrusted response — treat it
                        // as a failure rather than trusting any of its fields.
                        ServerAnswer.Failed(UNTRUSTED)
                    } else {
                        // Only a 200 whose signature verifies and whose licence matches this
                        // device restarts the grace clock.
                        lastOkNanos = System.nanoTime()
                        ServerAnswer.Ok(payload, sig, lic)
                    }
                }
            } catch (e: IOException) {
                // Only IOException maps to Failed. Other exceptions reach the caller.
                ServerAnswer.Failed("Can't reach the OpenTV server. Check your internet connection and try again.")
            }
        }

    /** Verify a payload/sig pair and decode it, also binding it to this device. */
    private suspend fun parseVerified(payload: String, sig: String): Licence? {
        val bytes = LicenseVerifier.verify(payload, sig)
        val lic = bytes?.let { runCatching { json.decodeFromString(Licence.serializer(), it.decodeToString()) }.getOrNull() }
            ?: return null
        // Only accept a licence issued to this device.
        if (lic.deviceId != deviceId()) return null
        return lic
    }

    // ---- Persistence -------------------------------------------------------

    private suspend fun loadStored(): Licence? {
        val prefs = dataStore.data.first()
        // A missing payload or signature counts as no licence.
        val payload = prefs[Keys.payload] ?: return null
        val sig = prefs[Keys.sig] ?: return null
        return parseVerified(payload, sig)
    }

    private suspend fun store(a: ServerAnswer.Ok) {
        dataStore.edit {
            it[Keys.payload] = a.payload
            it[Keys.sig] = a.sig
            // Stores the licence's issuedAt, not the local time of the check.
            it[Keys.lastCheck] = a.licence.issuedAt
        }
    }

    private suspend fun clear() {
        dataStore.edit {
            it.remove(Keys.payload)
            it.remove(Keys.sig)
            it.remove(Keys.lastCheck)
        }
    }

    /** Stable per-install device id, generated once and persisted. */
    private suspend fun deviceId(): String {
        // The id is created on first use and reused afterwards. Clearing the licence keeps it.
        dataStore.data.first()[Keys.deviceId]?.let { return it }
        val fresh = UUID.randomUUID().toString()
        dataStore.edit { it[Keys.deviceId] = fresh }
        // Reading back returns whatever was persisted, so callers agree on one value.
        return dataStore.data.first()[Keys.deviceId] ?: fresh
    }

    /**
     * A hashed hardware identifier (MachineGuid on Windows, IOPlatformUUID on the
     * Mac), or "" when it can't be read.
     */
    private val hardwareId: String by lazy {
        // Any failure, including an unexpected OS or command, yields "".
        runCatching {
            val os = (System.getProperty("os.name") ?: "").lowercase()
            val cmd = when {
                "win" in os -> listOf("reg", "query", "HKLM\\SOFTWARE\\Microsoft\\Cryptography", "/v", "MachineGuid")
                else -> listOf("/usr/sbin/ioreg", "-rd1", "-c", "IOPlatformExpertDevice")
            }
            val proc = ProcessBuilder(cmd).redirectErrorStream(true).start()
            val out = proc.inputStream.bufferedReader().readText()
            // readText already waits for the stream to close, so the 5 s limit only bounds the
            // exit after output ends.
            proc.waitFor(5, TimeUnit.SECONDS)
            // The hardware UUID: IOPlatformUUID on the Mac, MachineGuid on Windows.
            val raw = Regex("(?:IOPlatformUUID\"\\s*=\\s*\"|MachineGuid\\s+REG_SZ\\s+)([0-9A-Fa-f-]{16,})")
                .find(out)?.groupValues?.get(1)
                ?: return@runCatching ""
            // Only a tagged SHA-256 hash of the UUID is used.
            java.security.MessageDigest.getInstance("SHA-256")
                .digest("opentv:$raw".toByteArray())
                .joinToString("") { "%02x".format(it) }
                .take(32)
        }.getOrDefault("")
    }

    /**
     * The machine's name, or a generic label when it can't be read; at most
     * 60 characters.
     */
    private fun computerName(): String = (runCatching {
        val name = when {
            platform == "windows" -> System.getenv("COMPUTERNAME")
            else -> {
                val proc = ProcessBuilder("scutil", "--get", "ComputerName")
                    .redirectErrorStream(true).start()
                val text = proc.inputStream.bufferedReader().readText().trim()
                // The output is used only if scutil exits with 0 within 2 s.
                if (proc.waitFor(2, TimeUnit.SECONDS) && proc.exitValue() == 0) text else null
            }
        }
        // A blank name falls back to the generic label.
        name?.trim()?.takeIf { it.isNotEmpty() }
    }.getOrNull() ?: if (platform == "windows") "Windows PC" else "Mac").take(60)

    internal object Keys {
        val deviceId = stringPreferencesKey("license_device_id")
        val payload = stringPreferencesKey("license_payload")
        val sig = stringPreferencesKey("license_sig")
        val lastCheck = longPreferencesKey("license_last_check")
    }

    companion object {
        /**
         * 86,400,000 ms.
         */
        private const val ONE_DAY_MS = 24L * 60L * 60L * 1000L
        private const val TAG = "License"

        /** Shown when a 200 response fails signature verification. */
        private const val UNTRUSTED =
            "The subscription server's answer couldn't be verified. Try again later."

        /**
         * Normalise a typed code to the exact wire form `OTV-XXXX-XXXX`, or null
         * if it does not contain exactly eight letters or digits. Accepts the bare
         * characters, an `OTV` prefix, or separators/whitespace.
         */
        fun normaliseCode(c: String): String? {
            // Example: "otv 1a2b-3c4d" filters to "OTV1A2B3C4D" and then drops the prefix to
            // "1A2B3C4D". A bare code that itself begins with OTV only passes when written with
            // the prefix.
            val hex = c.uppercase().filter { it in 'A'..'Z' || it in '0'..'9' }
                .let { if (it.startsWith("OTV")) it.drop(3) else it }
            // After filtering and removing the prefix, exactly eight characters must remain.
            if (hex.length != 8) return null
            return "OTV-${hex.take(4)}-${hex.drop(4)}"
        }

        /**
         * Formats a code while it is typed: letters and digits only, uppercased,
         * at most eight of them, shown with the `OTV-` prefix and a dash after
         * the fourth.
         */
        fun formatTyped(input: String): String {
            val buffer = input.uppercase().filter { it in 'A'..'Z' || it in '0'..'9' }
            // Example: "otv-12345" drops the prefix, giving "OTV-1234-5", while "otv1" keeps it
            // and shows "OTV-OTV1".
            val hex = (if (buffer.startsWith("OTV")) {
                // A leading OTV is dropped as the prefix when typed with its dash
                // or when more than eight characters were typed.
                val trimmed = input.trimStart().uppercase()
                if (trimmed.startsWith("OTV-") || buffer.length > 8) buffer.drop(3) else buffer
            } else buffer).take(8)
            return when {
                // Empty input stays empty, so a cleared field shows no prefix.
                hex.isEmpty() -> ""
                hex.length <= 4 -> "OTV-$hex"
                else -> "OTV-${hex.take(4)}-${hex.drop(4)}"
            }
        }
    }
}
