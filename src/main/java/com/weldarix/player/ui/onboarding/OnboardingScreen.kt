/*
 * Shows a first-run screen that offers three ways to import a playlist, plus a playback test. When
 * isCompact() is true, everything is stacked in one scrolling column. Otherwise the screen is a
 * two-pane row. Each row only reports the choice upward: the import rows pass a type string to
 * onAddPlaylist, and the test row calls onPlayTestStream directly. The screen keeps no state of
 * its own beyond scroll positions and one focus requester. After the screen enters composition,
 * focus moves to the URL row.
 */
package com.weldarix.player.ui.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.VpnKey
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.weldarix.player.ui.components.SettingRow
import com.weldarix.player.ui.theme.isCompact
import com.weldarix.player.ui.theme.screenPadding

/**
 * First-run screen: ask the user how they want to import their playlist.
 */
@Composable
fun OnboardingScreen(
    onAddPlaylist: (type: String) -> Unit,
    onPlayTestStream: () -> Unit
) {
    // One FocusRequester is shared by both layouts. Whichever branch is composed attaches it to
    // its URL row only, so requestFocus always has exactly one target.
    val firstFocus = remember { FocusRequester() }
    // The branch is re-evaluated on every recomposition. If the result flips, the other layout is
    // composed from scratch and its scroll states start fresh.
    if (isCompact()) {
        Column(
            modifier = Modifier.fillMaxSize().screenPadding().verticalScroll(rememberScrollState())
        ) {
            // This 24dp top gap exists only in the compact layout. The wide layout centres its
            // content vertically instead.
            Spacer(Modifier.height(24.dp))
            OnboardingIntro()
            Spacer(Modifier.height(28.dp))
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The strings "M3U_URL", "M3U_FILE" and "XTREAM" are the contract with whoever
                // receives onAddPlaylist. The wide branch sends identical strings, so renaming one
                // means editing both branches and the receiver.
                SettingRow("M3U playlist URL", { onAddPlaylist("M3U_URL") },
                    modifier = Modifier.fillMaxWidth().focusRequester(firstFocus), subtitle = "A link ending in .m3u or .m3u8", icon = Icons.Filled.Link)
                SettingRow("M3U file", { onAddPlaylist("M3U_FILE") },
                    modifier = Modifier.fillMaxWidth(), subtitle = "Pick a playlist file from this device", icon = Icons.Filled.FolderOpen)
                SettingRow("Xtream Codes login", { onAddPlaylist("XTREAM") },
                    modifier = Modifier.fillMaxWidth(), subtitle = "Server URL, username and password", icon = Icons.Filled.VpnKey)
                // This spacer adds to the column's 8dp spacedBy gap. The gap above the test row is
                // therefore 8 + 8 + 8 = 24dp, against 8dp between the import rows.
                Spacer(Modifier.height(8.dp))
                SettingRow("Play test stream", onPlayTestStream,
                    modifier = Modifier.fillMaxWidth(), subtitle = "Check that video playback works on this device", icon = Icons.Filled.PlayCircle)
            }
        }
    } else {
        // In the wide layout, the action column has a fixed width of 380dp. The intro gets all the
        // remaining width, less its 48dp end padding. Each column scrolls independently, so a long
        // intro does not push the actions off screen.
        Row(
            modifier = Modifier.fillMaxSize().screenPadding(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Left: intro
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(end = 48.dp)
                    .verticalScroll(rememberScrollState())
            ) {
                // This is the same intro as the compact branch, so text changes only need to be
                // made once.
                OnboardingIntro()
            }

            // Right: action list
            Column(
                modifier = Modifier.width(380.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                SettingRow(
                    "M3U playlist URL",
                    onClick = { onAddPlaylist("M3U_URL") },
                    modifier = Modifier.fillMaxWidth().focusRequester(firstFocus),
                    subtitle = "A link ending in .m3u or .m3u8",
                    icon = Icons.Filled.Link
                )
                SettingRow(
                    "M3U file",
                    onClick = { onAddPlaylist("M3U_FILE") },
                    modifier = Modifier.fillMaxWidth(),
                    subtitle = "Pick a playlist file from this device",
                    icon = Icons.Filled.FolderOpen
                )
                SettingRow(
                    "Xtream Codes login",
                    onClick = { onAddPlaylist("XTREAM") },
                    modifier = Modifier.fillMaxWidth(),
                    subtitle = "Server URL, username and password",
                    icon = Icons.Filled.VpnKey
                )

                // This keeps the same 24dp total separation before the test row as the compact
                // layout.
                Spacer(Modifier.height(8.dp))
                SettingRow(
                    "Play test stream",
                    onClick = onPlayTestStream,
                    modifier = Modifier.fillMaxWidth(),
                    subtitle = "Check that video playback works on this device",
                    icon = Icons.Filled.PlayCircle
                )
            }
        }
    }
    // LaunchedEffect(Unit) runs when the screen enters composition, not on each recomposition. A
    // later layout switch therefore does not move focus again. runCatching discards the exception
    // that requestFocus raises if the requester is not attached to any node, so the screen still
    // shows without initial focus.
    LaunchedEffect(Unit) { runCatching { firstFocus.requestFocus() } }
}

/**
 * The intro has no container of its own. Its texts and spacers are placed directly by the caller's
 * Column, so it must be called inside a vertical layout to stack correctly.
 */
@Composable
private fun OnboardingIntro() {
    Text(
        "Welcome to OpenTV",
        style = MaterialTheme.typography.headlineLarge,
        fontWeight = FontWeight.Bold
    )
    Spacer(Modifier.height(12.dp))
    Text(
        "Connect a playlist to get started. There is no content of our own - " +
            "just point the player at a playlist you already have. OpenTV works " +
            "with two common formats:",
        style = MaterialTheme.typography.bodyLarge,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
    Spacer(Modifier.height(14.dp))
    // The bullets are plain text lines starting with a bullet character, not a list component.
    // Wrapped lines therefore start at the left edge rather than under the text.
    Text("• M3U - a URL or file listing channels and optional EPG",
        style = MaterialTheme.typography.bodyMedium)
    Text("• Xtream Codes - server address plus your login (often shared by IPTV providers)",
        style = MaterialTheme.typography.bodyMedium)
    Spacer(Modifier.height(14.dp))
    Text(
        "Already set up? Use Resume from the next screen. You can add more " +
            "playlists any time in Settings.",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
}
