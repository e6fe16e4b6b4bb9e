/*
 * Tests the licence gate's button helpers against a MockWebServer on which every call is answered
 * with a 403. Each test builds a fresh LicenseRepository over a preferences DataStore in a
 * temporary folder and points it at the server through a system property. The helpers write into
 * mutable states for busy, the typed code and the error, the same values the screen would hold.
 * The tests read those states back and check three things: the server's message reaches the error,
 * busy returns to false, and the repository stays at NeedsActivation. The repository's playlist
 * and refresh callbacks throw, so a refusal that were taken for success would fail the test.
 */
package com.weldarix.player.ui.license

import androidx.compose.runtime.mutableStateOf
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.weldarix.player.data.license.LicenseRepository
import com.weldarix.player.data.license.LicenseState
import java.io.File
import java.util.Base64
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/**
 * The gate's actions (activate, free trial, check again) through the real [LicenseRepository]
 * against a licence server that refuses every call with `{error, message}`.
 */
class LicenseGateTest {
    @get:Rule val tmp = TemporaryFolder()

    private val server = MockWebServer()
    /**
     * A supervisor scope on the IO dispatcher runs both the DataStore and the repository. tearDown
     * cancels it so no coroutine outlives the test.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Lazy because tmp.root exists only once the rule has run.
     */
    private val dataStore by lazy {
        PreferenceDataStoreFactory.create(scope = scope) { File(tmp.root, "license.preferences_pb") }
    }
    /**
     * Assigned in setUp after the server has started and the URL property is set.
     */
    private lateinit var license: LicenseRepository

    /**
     * Screen state shared by the helpers: busy while a request runs, the typed code, and the
     * message to show.
     */
    private val busy = mutableStateOf(false)
    private val code = mutableStateOf("")
    private val error = mutableStateOf<String?>(null)

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The request body is parsed so that the activation refusal can echo back the code
                // field it was sent.
                val sent = Json.parseToJsonElement(request.body.readUtf8()).jsonObject
                // The path picks the error pair: activate and trial each get their own, and any
                // other path gets not_found.
                val (error, message) = when (request.path) {
                    "/v1/activate" -> "invalid_code" to "The code ${sent["code"]?.jsonPrimitive?.content} is not valid."
                    "/v1/trial" -> "trial_used" to "This computer has already had its free trial."
                    else -> "not_found" to "No subscription for this device."
                }
                // A 403 whose body carries the error and message fields; the tests expect the
                // message field to be the text the gate shows.
                return MockResponse().setResponseCode(403).setBody("""{"error":"$error","message":"$message"}""")
            }
        }
        server.start()
        // Points the licence client at the mock server. tearDown clears it so later tests in the
        // same JVM do not inherit it.
        System.setProperty("opentv.licenseUrl", server.url("/").toString())
        license = LicenseRepository(dataStore, OkHttpClient(), Json { ignoreUnknownKeys = true },
            { error("no playlist on a refusal") }, { error("no refresh on a refusal") }, scope)
    }

    @After
    fun tearDown() {
        // The property is cleared first, then the scope is cancelled, then the server shuts down,
        // so no running coroutine is left calling a server that is gone.
        System.clearProperty("opentv.licenseUrl")
        scope.cancel()
        server.shutdown()
    }

    /** Starts the repository and waits for its first evaluated state. */
    private fun started(): LicenseState = runBlocking {
        // start evaluates asynchronously, so the helper waits up to ten seconds for the first
        // state past Loading.
        license.start()
        withTimeout(10_000) { license.state.first { it != LicenseState.Loading } }
    }

    /** Runs the Activate button's action and waits for the request it launches. */
    private fun pressActivate() = runBlocking {
        // coroutineScope returns only when every child launched in it has finished, so the
        // assertions see the states the action's request left behind.
        coroutineScope { ActivateAgainAction(this, busy, code, error, license)() }
    }

    @Test
    fun activationWithAWellFormedCodeShowsTheServersMessage() {
        assertEquals(LicenseState.NeedsActivation, started())
        // formatTyped turns the typed abcd1234 into OTV-ABCD-1234, and that is the form the
        // server's message quotes back.
        code.value = LicenseRepository.formatTyped("abcd1234")
        pressActivate()

        assertEquals("The code OTV-ABCD-1234 is not valid.", error.value)
        assertFalse(busy.value)
        assertEquals(LicenseState.NeedsActivation, license.state.value)
        // The message is worded from the code the server received.
        assertEquals("/v1/activate", server.takeRequest().path)
    }

    @Test
    fun aMalformedCodeIsRefusedBeforeAnyCall() {
        started()
        // Too short, empty, and one character too long are all refused by the format check on the
        // client.
        for (typed in listOf("OTV-12", "", "OTV-ABCD-12345")) {
            code.value = typed
            pressActivate()
            assertEquals("Enter the code in the form OTV-XXXX-XXXX.", error.value, typed)
            assertFalse(busy.value)
        }
        // None of the three reached the server, and the state never left NeedsActivation.
        assertEquals(0, server.requestCount)
        assertEquals(LicenseState.NeedsActivation, license.state.value)
    }

    @Test
    fun theRefusedTrialShowsTheServersMessage() {
        started()
        // Busy is set first, as pressing the button would, to show that the helper resets it after
        // the refusal.
        busy.value = true
        runBlocking { startActivationTrial(license, error, busy) }

        assertEquals("This computer has already had its free trial.", error.value)
        assertFalse(busy.value)
        // The repository's checking flag is also back to false after the refused trial.
        assertFalse(license.checking.value)
        assertEquals(LicenseState.NeedsActivation, license.state.value)
        assertEquals("/v1/trial", server.takeRequest().path)
    }

    @Test
    fun checkAgainKeepsTheGateClosedOverACacheThatDoesNotVerify() {
        // A cached licence whose signature is not the server's counts as no licence.
        runBlocking {
            // The stored payload expires at Long.MAX_VALUE, so expiry cannot be what rejects it;
            // only its signature can.
            dataStore.edit {
                it[stringPreferencesKey("license_payload")] = Base64.getEncoder().encodeToString(
                    """{"code":"OTV-ABCD-1234","deviceId":"any","expiresAt":${Long.MAX_VALUE}}""".toByteArray(),
                )
                it[stringPreferencesKey("license_sig")] = Base64.getEncoder().encodeToString(ByteArray(64))
            }
        }
        // The repository starts at NeedsActivation even though a cached licence is present.
        assertEquals(LicenseState.NeedsActivation, started())

        val message = mutableStateOf<String?>(null)
        // Check again re-evaluates the cache without a network call (the request count stays 0)
        // and reports Not activated.
        runBlocking { checkAgain(license, message) }

        assertEquals("Not activated", message.value)
        assertEquals(LicenseState.NeedsActivation, license.state.value)
        assertEquals(0, server.requestCount)
    }
}
