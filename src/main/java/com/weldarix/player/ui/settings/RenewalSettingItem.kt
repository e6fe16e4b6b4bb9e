package com.weldarix.player.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.weldarix.player.data.license.Licence
import com.weldarix.player.ui.components.SettingRow
import com.weldarix.player.ui.license.openRenew
import com.weldarix.player.ui.license.openWhatsApp

/**
 * Renewal row for a settings list, drawn in the LazyItemScope that is the receiver of invoke.
 * Exactly one of two rows is shown, picked by licence.autoRenew.
 */
internal class RenewalSettingItem(
    private val licence: Licence,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        if (licence.autoRenew) {
            // Auto-renewing licences need no payment here; the row opens the WhatsApp contact.
            SettingRow(
                title = "Renews automatically",
                onClick = { openWhatsApp(licence.whatsapp) },
                modifier = Modifier.fillMaxWidth(),
                subtitle = "Paid by card. Cancel any time from your Stripe receipt email",
                icon = Icons.Filled.CreditCard,
            )
        } else {
            // The subtitle and icon both depend on cardRenewUrl. If it is non-null, the row shows
            // a card icon and an online payment prompt. If it is null, it falls back to a chat
            // icon and a message-us prompt.
            SettingRow(
                title = licence.renewLabel,
                onClick = { openRenew(licence) },
                modifier = Modifier.fillMaxWidth(),
                subtitle = if (licence.cardRenewUrl != null) "Pay securely online to add another year"
                           else "Message us to renew or ask a question",
                icon = if (licence.cardRenewUrl != null) Icons.Filled.CreditCard
                       else Icons.AutoMirrored.Filled.Chat,
            )
        }
    }
}
