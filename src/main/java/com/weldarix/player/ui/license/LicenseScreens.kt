package com.weldarix.player.ui.license

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.weldarix.player.compat.Toast
import com.weldarix.player.data.license.Licence
import com.weldarix.player.data.license.LicenseRepository
import com.weldarix.player.data.license.LicenseState
import com.weldarix.player.di.Graph
import com.weldarix.player.ui.components.IconAction
import com.weldarix.player.ui.components.SettingRow
import com.weldarix.player.ui.components.TvButton
import com.weldarix.player.ui.components.TvTextField
import com.weldarix.player.ui.theme.AppColors

import java.awt.Desktop
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Opens [number] (digits only, with a built-in number when none is left) in a
 * WhatsApp chat via wa.me; if the browser can't be opened, a toast shows the link.
 */
fun openWhatsApp(number: String?) {
    // Everything but digits is dropped, so "+1 (555) 010-0000" becomes "15550100000"; an input
    // with no digits at all falls back to the built-in number.
    val digits = number.orEmpty().filter { it.isDigit() }.ifEmpty { "61400000000" }
    // runCatching also covers a platform without Desktop support, where getDesktop throws, and a
    // URI that fails to parse.
    val opened = runCatching { Desktop.getDesktop().browse(URI("https://wa.me/$digits")) }.isSuccess
    if (!opened) Toast.makeText(null, "Open https://wa.me/$digits in your browser", Toast.LENGTH_LONG).show()
}

/**
 * The "renew now" action: the card checkout when the licence names one,
 * otherwise a WhatsApp chat as the fallback.
 */
fun openRenew(l: Licence) {
    // openLink returns Unit, which is non-null, so the elvis branch runs only when there is no
    // card URL.
    l.cardRenewUrl?.let { openLink(it) } ?: openWhatsApp(l.whatsapp)
}

/** Opens [url] in the default browser, or shows it in a toast if that fails. */
fun openLink(url: String) {
    // A malformed url throws from the URI constructor and ends up in the toast path too.
    val opened = runCatching { Desktop.getDesktop().browse(URI(url)) }.isSuccess
    if (!opened) Toast.makeText(null, "Open $url in your browser", Toast.LENGTH_LONG).show()
}

/** A date such as "16 May 2026". */
fun licenceDate(ms: Long): String =
    SimpleDateFormat("d MMM yyyy").format(Date(ms))

/**
 * The validity line: when access runs out, with the days left appended while it
 * is still in the future ("Valid until 16 May 2026 · 4 days left"). Once the
 * date has passed it says so plainly instead of showing a stale day count.
 */
fun validUntilLabel(l: Licence): String {
    val exp = l.expiresAt ?: return "No end date"
    // A missing day count shows as "ends today", but only matters in the future branch.
    val days = l.daysLeft() ?: 0L
    // The end date is compared with the clock directly, so an expiry exactly at the current
    // millisecond already counts as ended.
    return if (exp <= System.currentTimeMillis()) {
        "Ended ${licenceDate(exp)}"
    } else {
        val left = when (days) {
            0L -> "ends today"
            1L -> "1 day left"
            else -> "$days days left"
        }
        "Valid until ${licenceDate(exp)} · $left"
    }
}

/**
 * Wraps the app behind the activation gate:
 *
 *  - Active → the app.
 *  - Loading → a blank background.
 *  - Needs activation → the activation screen.
 *  - Expired → a locked screen offering renewal, a new code, or a re-check.
 *  - Suspended → a locked screen pointing to WhatsApp.
 *  - Offline → an "internet needed" screen with a Retry button.
 */
@Composable
fun LicenseGate(content: @Composable () -> Unit) {
    val license = Graph.license

    // Starts the licence repository when the gate first composes.
    LaunchedEffect(Unit) { license.start() }

    val state by license.state.collectAsState()

    // "Enter a new code" from an expired screen flips to the activation screen;
    // an active or needs-activation state resets it.
    var enterNewCode by remember { mutableStateOf(false) }
    // Writing this during composition means a later Expired state opens on the locked screen again
    // rather than jumping straight back to code entry.
    if (state is LicenseState.Active || state is LicenseState.NeedsActivation) enterNewCode = false

    when (val s = state) {
        is LicenseState.Active -> content()
        // Draws only the background so no gate screen flashes up before the first real state
        // arrives.
        LicenseState.Loading -> Box(
            Modifier
                .fillMaxSize()
                .background(AppColors.background),
        )
        // A null number makes the WhatsApp row use the built-in fallback number.
        LicenseState.NeedsActivation ->
            ActivationScreen(license, whatsapp = null, onBack = null)
        is LicenseState.Expired -> if (enterNewCode) {
            // A non-null onBack also hides the free-trial row, and the licence's own WhatsApp
            // number is used for buying.
            ActivationScreen(license, whatsapp = s.licence.whatsapp, onBack = { enterNewCode = false })
        } else {
            // A trial isn't a lapsed subscription: say so, and offer the paid
            // plan, instead of "Your subscription has ended".
            val title = if (s.licence.trial) "Your free trial has ended" else "Your OpenTV subscription has ended"
            val detail = if (s.licence.trial) {
                "Buy OpenTV for A$30 / year to keep watching your playlist."
            } else {
                s.licence.expiresAt?.let { "It ended on ${licenceDate(it)}. Renew to keep watching." }
                    ?: "Renew to keep watching."
            }
            // Only the primary button takes the focus requester, so it is what gets focused.
            LockedScreen(title, detail) { first ->
                TvButton(
                    s.licence.renewLabel,
                    { openRenew(s.licence) },
                    Modifier
                        .fillMaxWidth()
                        .focusRequester(first),
                    if (s.licence.cardRenewUrl != null) Icons.Filled.CreditCard else Icons.AutoMirrored.Filled.Chat,
                    primary = true,
                )
                TvButton(
                    "Enter a new code",
                    { enterNewCode = true },
                    Modifier.fillMaxWidth(),
                    Icons.Filled.Key,
                )
                CheckAgainButton(license, "I've renewed: check again")
            }
        }
        is LicenseState.Suspended -> LockedScreen(
            "Your subscription is paused. Message us.",
            "Send us a message on WhatsApp and we'll sort it out.",
        ) { first ->
            TvButton(
                "Message us on WhatsApp",
                { openWhatsApp(s.licence.whatsapp) },
                Modifier
                    .fillMaxWidth()
                    .focusRequester(first),
                Icons.AutoMirrored.Filled.Chat,
                primary = true,
            )
            CheckAgainButton(license, "Check again")
        }
        is LicenseState.Offline -> LockedScreen(
            "Connect to the internet to verify your subscription",
            "OpenTV needs to check your subscription every few days. " +
                "Connect this computer to the internet, then select Retry.",
        ) { first ->
            CheckAgainButton(license, "Retry", Modifier.focusRequester(first), primary = true)
        }
    }
}

/**
 * Re-checks the licence on demand, disabled while a check is running, with the
 * message from the last check shown below it.
 */
@Composable
private fun CheckAgainButton(
    license: LicenseRepository,
    label: String,
    modifier: Modifier = Modifier,
    primary: Boolean = false,
) {
    val scope = rememberCoroutineScope()
    val checking by license.checking.collectAsState()
    // Remembered per button, so the message is lost when the button leaves composition, for
    // example when the state changes branch.
    val message = remember { mutableStateOf<String?>(null) }
    TvButton(
        if (checking) "Checking…" else label,
        {
            // Re-checked here because a click can arrive before recomposition disables the button.
            if (!checking) scope.launch { checkAgain(license, message) }
        },
        modifier.fillMaxWidth(),
        Icons.Filled.Refresh,
        primary = primary,
        enabled = !checking,
    )
    // The result of the last check, if any.
    message.value?.let { text ->
        Text(
            text,
            color = AppColors.onSurfaceDim,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * The frame shared by the gate's branded screens: OpenTV icon + wordmark, a title,
 * optional supporting text, then whatever actions the screen needs — centred,
 * width-capped, and scrollable so a taller action set still fits a short window.
 *
 * The actions are emitted straight into the centring column's scope (a
 * [ColumnScope] receiver) so callers can apply Column modifiers.
 */
@Composable
private fun GateFrame(
    title: String,
    detail: String?,
    actions: @Composable ColumnScope.() -> Unit,
) {
    Box(
        Modifier
            .fillMaxSize()
            .background(AppColors.background),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            Modifier
                .widthIn(max = 460.dp)
                .padding(32.dp)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Image(
                painter = painterResource("icon.png"),
                contentDescription = "OpenTV",
                modifier = Modifier.size(88.dp),
            )
            Text("OpenTV", color = AppColors.accent, style = MaterialTheme.typography.headlineSmall)
            Spacer(Modifier.height(4.dp))
            Text(
                title,
                color = AppColors.onSurface,
                style = MaterialTheme.typography.headlineMedium,
                textAlign = TextAlign.Center,
            )
            detail?.let {
                Text(
                    it,
                    color = AppColors.onSurfaceDim,
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Center,
                )
            }
            Spacer(Modifier.height(8.dp))
            actions()
        }
    }
}

/**
 * A locked screen. [actions] are rendered into the centring column's scope
 * (see [GateFrame]) and receive a [FocusRequester] for the primary action,
 * which is focused whenever the title changes, including the first time.
 */
@Composable
private fun LockedScreen(
    title: String,
    detail: String?,
    actions: @Composable ColumnScope.(FocusRequester) -> Unit,
) {
    val first = remember { FocusRequester() }
    GateFrame(title, detail) { actions(first) }
    // Keyed on the title, so focus moves to the primary action whenever a different locked screen
    // is shown. requestFocus throws if the requester isn't attached to a node yet, so a failure is
    // swallowed rather than crashing the gate.
    LaunchedEffect(title) { runCatching { first.requestFocus() } }
}

/**
 * Code entry, plus the ways to obtain one: the 7-day free trial, buying by card,
 * and buying a subscription via WhatsApp.
 *
 * [onBack] is non-null only when reached by "Enter a new code" from an expired
 * screen; a Back button then returns there and the free trial is not offered.
 */
@Composable
private fun ActivationScreen(
    license: LicenseRepository,
    whatsapp: String?,
    onBack: (() -> Unit)?,
) {
    val scope = rememberCoroutineScope()
    val code = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    val first = remember { FocusRequester() }

    GateFrame(
        title = "Enter your activation code",
        detail = "You'll find it in the message we sent you when you subscribed.",
    ) {
        TvTextField(
            value = code.value,
            onValueChange = { code.value = LicenseRepository.formatTyped(it); error.value = null },
            label = "Activation code",
            placeholder = "OTV-XXXX-XXXX",
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(first),
            onDone = ActivateAction(scope, busy, code, error, license),
        )
        error.value?.let {
            Text(
                it,
                color = AppColors.live,
                style = MaterialTheme.typography.bodyLarge,
                textAlign = TextAlign.Center,
            )
        }
        TvButton(
            if (busy.value) "Activating…" else "Activate",
            ActivateAgainAction(scope, busy, code, error, license),
            Modifier.fillMaxWidth(),
            Icons.Filled.VerifiedUser,
            primary = true,
            enabled = !busy.value,
        )

        Spacer(Modifier.height(4.dp))

        // Get-access rows: the free trial only when there is no Back (not from an
        // expired screen), then the two ways to pay for a subscription.
        if (onBack == null) {
            SettingRow(
                "Start your 7-day free trial",
                {
                    // Shares the busy flag with activation, so a trial start and an activation
                    // never run at once.
                    if (!busy.value) {
                        busy.value = true
                        error.value = null
                        // The returned message is shown as the error; null leaves none.
                        scope.launch { startActivationTrial(license, error, busy) }
                    }
                },
                Modifier.fillMaxWidth(),
                subtitle = if (busy.value) "Starting…" else "No code or card needed. Bring your own playlist.",
                icon = Icons.Filled.CardGiftcard,
            )
        }
        // Card checkout opens the buy page in the browser; WhatsApp is the other way to buy.
        SettingRow(
            "Buy OpenTV — A$30 / year",
            { openLink("https://opentv-license.example/buy") },
            Modifier.fillMaxWidth(),
            subtitle = "Pay by card. Bring your own playlist. Your code appears right after paying.",
            icon = Icons.Filled.CreditCard,
        )
        SettingRow(
            "Buy a subscription — \$150 / year",
            { openWhatsApp(whatsapp) },
            Modifier.fillMaxWidth(),
            subtitle = "Message us on WhatsApp",
            icon = Icons.Filled.ShoppingCart,
        )

        onBack?.let { TvButton("Back", it, Modifier.fillMaxWidth()) }
    }

    // Runs once per time this screen enters composition; a failure to focus is swallowed, as on
    // the locked screens.
    LaunchedEffect(Unit) { runCatching { first.requestFocus() } }
}

/** Validates [code] locally, then activates it; the returned message becomes [error]. */
internal fun activate(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    code: MutableState<String>,
    error: MutableState<String?>,
    license: LicenseRepository,
) {
    // Both the text field's Done and the Activate button call this, so a second trigger while a
    // request is in flight is dropped.
    if (busy.value) return
    // Only the shape is checked here; the raw field text, not the normalised form, is what gets
    // sent.
    if (LicenseRepository.normaliseCode(code.value) == null) {
        error.value = "Enter the code in the form OTV-XXXX-XXXX."
        return
    }
    busy.value = true
    error.value = null
    scope.launch {
        // Whatever activate returns is shown as the error; null clears it.
        error.value = license.activate(code.value)
        busy.value = false
    }
}

/**
 * A reminder shown while an active licence (trial or paid) has at most 14 days
 * left. It is not shown once dismissed, nor for an auto-renewing subscription.
 */
@Composable
fun SubscriptionBanner(modifier: Modifier = Modifier) {
    val license = Graph.license
    val state by license.state.collectAsState()
    val dismissed by license.bannerDismissed.collectAsState()
    // Any state other than Active draws nothing, as does a licence without a day count.
    val licence = (state as? LicenseState.Active)?.licence ?: return
    val days = licence.daysLeft() ?: return
    // For example, 15 days left hides the banner and 14 shows it.
    if (dismissed || days > 14 || licence.autoRenew) return

    Row(
        modifier
            .widthIn(max = 720.dp)
            .background(AppColors.surfaceRaised, RoundedCornerShape(16.dp))
            .padding(horizontal = 20.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        val headline = if (licence.trial) {
            when (days) {
                0L -> "Your free trial ends today"
                1L -> "Free trial: 1 day left"
                else -> "Free trial: $days days left"
            }
        } else when (days) {
            0L -> "Your subscription ends today"
            1L -> "Your subscription ends in 1 day"
            else -> "Your subscription ends in $days days"
        }
        Text(
            headline,
            modifier = Modifier.weight(1f, fill = false),
            color = AppColors.onSurface,
            style = MaterialTheme.typography.titleMedium,
        )
        // Renews by card when the licence names a card URL, otherwise via WhatsApp.
        TvButton(
            licence.renewLabel,
            { openRenew(licence) },
            primary = true,
            icon = if (licence.cardRenewUrl != null) Icons.Filled.CreditCard else Icons.AutoMirrored.Filled.Chat,
        )
        IconAction(
            icon = Icons.Filled.Close,
            contentDescription = "Dismiss",
            onClick = { license.bannerDismissed.value = true },
        )
    }
}
