/*
 * Builds the settings screen as one lazy list of sections, fed by the view model's state flows,
 * which are collected with the lifecycle. Every row that needs input writes a Dlg value into one
 * remembered state. SettingsDialog, recreated whenever that value changes, shows the matching
 * dialog. Its choices call the view model's setters, then clear the state or replace it with the
 * next Dlg, which is how the PIN steps chain: SetPin leads to ConfirmPin, and VerifyPin leads to
 * its follow-up. Small formatters build row subtitles and labels from counts, sizes, shifts and
 * the licence state.
 */
package com.weldarix.player.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldarix.player.compat.BackHandler
import com.weldarix.player.compat.BuildConfig
import com.weldarix.player.compat.Context
import com.weldarix.player.compat.LocalContext
import com.weldarix.player.compat.Toast
import com.weldarix.player.data.db.PlaylistEntity
import com.weldarix.player.data.license.LicenseState
import com.weldarix.player.data.repository.AppSettings
import com.weldarix.player.data.repository.BufferProfile
import com.weldarix.player.data.repository.DecoderPreference
import com.weldarix.player.data.repository.Reminder
import com.weldarix.player.di.hiltViewModel
import com.weldarix.player.domain.AccentColor
import com.weldarix.player.domain.ContentLanguage
import com.weldarix.player.domain.TextSize
import com.weldarix.player.domain.ThemeMode
import com.weldarix.player.ui.components.ConfirmDialog
import com.weldarix.player.ui.components.FocusableCard
import com.weldarix.player.ui.components.MultiSelectDialogItemContent
import com.weldarix.player.ui.components.MultiSelectDialogItemContentType
import com.weldarix.player.ui.components.MultiSelectDialogItemKey
import com.weldarix.player.ui.components.OptionDialog
import com.weldarix.player.ui.components.SettingRow
import com.weldarix.player.ui.components.TimeFormat
import com.weldarix.player.ui.components.TvButton
import com.weldarix.player.ui.components.TvDialog
import com.weldarix.player.ui.components.TvTextField
import com.weldarix.player.ui.components.formatTime
import com.weldarix.player.ui.theme.AppColors
import com.weldarix.player.ui.theme.screenPadding

/** Shows [text] as a short toast; called as `toast(context, text)` or `context.toast(text)`. */
internal val toast: Context.(String) -> Unit = { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }

/** Opens dialog [d] (null closes it). */
internal fun setDlg(dlg: MutableState<Dlg?>, d: Dlg?) {
    // Dialog callbacks use this to chain to the next dialog. Because close in SettingsDialog
    // clears the state only while it still holds the dialog being closed, a later close call
    // leaves the newly set dialog open.
    dlg.value = d
}

/** "M3U URL · 1234 channels · updated Mon 4 May"; the date only once the playlist has loaded. */
internal fun playlistSubtitle(p: PlaylistEntity): String =
    "${p.type.name.replace('_', ' ')} · ${countLabel(p.channelCount, "channel")}" +
        if (p.lastUpdated > 0) " · updated ${TimeFormat.day(p.lastUpdated)}" else ""

/** Bytes as "512 KB" or "12.3 MB". */
internal fun sizeLabel(bytes: Long): String =
    if (bytes < 1024 * 1024) "${bytes / 1024} KB" else "%.1f MB".format(bytes / (1024.0 * 1024.0))

/** Time shift as "No shift", "+1 hour" or "-3 hours". */
internal fun shiftLabel(hours: Int): String =
    if (hours == 0) "No shift" else "%+d hour%s".format(hours, if (hours == 1 || hours == -1) "" else "s")

/** "No groups", "1 group", "3 groups". */
internal fun countLabel(n: Int, word: String): String = when (n) {
    // Only zero and one get their own wording. Every other value, negatives included, adds "s" to
    // the word, so countLabel(3, "channel") gives "3 channels".
    0 -> "No ${word}s"
    1 -> "1 $word"
    else -> "$n ${word}s"
}

/** The subscription's status in a few words. */
internal fun LicenseState.licenseStatusLabel(): String = when (this) {
    // Loading and NeedsActivation are matched as single objects. Each of the other branches is a
    // state class that carries a licence.
    LicenseState.Loading -> "Checking…"
    LicenseState.NeedsActivation -> "Not activated"
    is LicenseState.Active -> if (licence.trial) "Free trial · active" else "Active"
    is LicenseState.Expired -> "Ended"
    is LicenseState.Suspended -> "Paused: message us"
    is LicenseState.Offline -> "Connect to the internet to verify"
}

/** Title of one section of the settings list. */
@Composable
internal fun SectionHeader(title: String) {
    // The 20 dp top padding puts the gap between one section and the previous section's last row.
    Text(
        title,
        color = AppColors.accent,
        style = MaterialTheme.typography.titleSmall,
        modifier = Modifier.padding(start = 4.dp, top = 20.dp, bottom = 4.dp),
    )
}

/** The accent colours as a row of swatches; the current one carries a check mark. */
@Composable
internal fun AccentRow(accent: AccentColor, onAccentChange: (AccentColor) -> Unit) {
    // A title line above one row of 40 dp circular swatches.
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Text("Accent colour", color = AppColors.onSurface, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Read once per composition; it picks which of an accent's two colour values the
            // swatches use.
            val light = AppColors.isLight
            // One swatch per entry, in declaration order. A click only reports the entry; the
            // check mark moves only once the caller passes the new accent back in.
            AccentColor.entries.forEach { a ->
                FocusableCard(
                    onClick = { onAccentChange(a) },
                    shape = CircleShape,
                    containerColor = Color(if (light) a.light else a.dark),
                ) {
                    Box(Modifier.size(40.dp), contentAlignment = Alignment.Center) {
                        // Only the swatch equal to the current accent shows the icon, and the
                        // entry's label serves as the icon's description.
                        if (a == accent) Icon(Icons.Filled.Check, a.label, tint = Color.White)
                    }
                }
            }
        }
    }
}

/**
 * Settings: playlists, guide, content, appearance, playback, parental controls, reminders, about
 * and the subscription, each row opening its dialog through [Dlg].
 */
@Composable
fun SettingsScreen(
    onEditPlaylist: () -> Unit,
    onEditPlaylistById: (Long) -> Unit,
    onResetSetup: () -> Unit,
    onBack: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val settings = viewModel.settings.collectAsStateWithLifecycle()
    val playlists = viewModel.playlistList.collectAsStateWithLifecycle()
    val unlocked = viewModel.unlocked.collectAsStateWithLifecycle()
    val account = viewModel.account.collectAsStateWithLifecycle()
    val reminders = viewModel.reminders.collectAsStateWithLifecycle()
    val cacheBytes = viewModel.cacheBytes.collectAsStateWithLifecycle()
    val hiddenChannels = viewModel.hiddenChannels.collectAsStateWithLifecycle()
    val catalog = viewModel.catalog.collectAsStateWithLifecycle()
    val licenseState = viewModel.licenseState.collectAsStateWithLifecycle()
    val licenseChecking = viewModel.licenseChecking.collectAsStateWithLifecycle()
    // The single open-dialog state shared by every row and by SettingsDialog; null means no dialog
    // is open.
    val dlg = remember { mutableStateOf<Dlg?>(null) }
    // Given to the playlist rows, the add-playlist row and the customer row. It is requested once
    // the playlists first arrive.
    val first = remember { FocusRequester() }
    // A state that is empty instead of null until the playlist flow has emitted, for the
    // add-playlist row.
    val loadedPlaylists = remember { derivedStateOf { playlists.value.orEmpty() } }
    // Only the four states that carry a licence yield one; any other state gives null. Null hides
    // the subscription section below and is also handed to the playlist rows.
    val licence = when (val s = licenseState.value) {
        is LicenseState.Active -> s.licence
        is LicenseState.Expired -> s.licence
        is LicenseState.Suspended -> s.licence
        is LicenseState.Offline -> s.licence
        else -> null
    }

    // Enabled only while no dialog is open, so back leaves the screen only from the plain list.
    BackHandler(enabled = dlg.value == null, onBack = onBack)

    Column(Modifier.fillMaxSize().screenPadding()) {
        Text("Settings", color = AppColors.onSurface, style = MaterialTheme.typography.headlineSmall)
        // Items appear in section order, each section starting with its shared header from
        // SectionHeaders.
        LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Passing the shared lambda as content avoids a new lambda per composition.
            item(content = SectionHeaders.playlists)
            // Typed as List<Any> because the key and content-type helpers take Any. Before the
            // first emission the list is empty, so no playlist rows are shown.
            val playlistItems: List<Any> = playlists.value.orEmpty()
            // One content lambda serves every playlist row, reading its element by index.
            val playlistContent = PlaylistItemContent(playlistItems, licence, first, playlists, dlg)
            // Keys come from the playlist id, so a row keeps its state when the list changes; the
            // cast relies on every element being a PlaylistEntity.
            items(
                playlistItems.size,
                PlaylistKeyAt({ (it as PlaylistEntity).id }, playlistItems),
                PlaylistContentTypeAt(PlaylistDefaultContentType, playlistItems),
            ) { playlistContent(this, it) }
            // Row objects are built on each composition and drawn in the item scope through with.
            item { with(AddPlaylistRow(onEditPlaylist, licence, first, loadedPlaylists)) { Render() } }
            item { with(RefreshPlaylistsRow(viewModel, context)) { Render() } }

            item(content = SectionHeaders.tvGuide)
            item { RefreshGuideItem(viewModel, context) }
            // Opens the auto-refresh interval choice through dlg.
            item { with(GuideRefreshRow(dlg, settings)) { Render() } }
            item { TimeShiftSettingItem(dlg, settings) }

            item(content = SectionHeaders.moviesAndSeries)
            item { with(SettingsLanguageItem(dlg, settings)) { invoke() } }

            item(content = SectionHeaders.appearance)
            item { with(SettingsThemeItem(dlg, settings)) { invoke() } }
            item { with(SettingsAccentItem(viewModel, settings)) { invoke() } }
            // TextSizeRow returns an item-scope lambda, which is called here with this scope.
            item { TextSizeRow(dlg, settings)(this) }

            item(content = SectionHeaders.playback)
            item { with(BufferSizeSettingItem(dlg, settings)) { invoke() } }
            item { with(VideoDecoderSettingItem(dlg, settings)) { invoke() } }
            item { with(UserAgentSettingItem(dlg, settings)) { invoke() } }
            item { with(SettingsOpenLastItem(viewModel, settings)) { invoke() } }
            item { with(SettingsClearRecentItem(viewModel, context)) { invoke() } }
            // The subtitle follows the cacheBytes state, so it changes once clearing has updated
            // that flow.
            item { with(ClearCacheRow(viewModel, context, cacheBytes)) { Render() } }

            item(content = SectionHeaders.parentalControls)
            // Opens the PIN dialogs; it gets the settings and dlg.
            item { ParentalPinRow(settings, dlg)(this) }
            item { AdultContentRow(settings, context, unlocked, viewModel, dlg)(this) }
            item { LockedGroupsRow(settings, context, dlg, unlocked)(this) }
            // Counts the groups in the settings' hidden set, not in the catalog.
            item {
                SettingRow(
                    title = "Hidden groups",
                    subtitle = countLabel(settings.value.hiddenGroups.size, "group"),
                    icon = Icons.Filled.VisibilityOff,
                    onClick = { dlg.value = Dlg.HiddenGroups },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // Counted from a separate flow of hidden channel entries; the dialog lets the user
            // show them again.
            item {
                SettingRow(
                    title = "Hidden channels",
                    subtitle = countLabel(hiddenChannels.value.size, "channel") + " · select to show again",
                    icon = Icons.Filled.VisibilityOff,
                    onClick = { dlg.value = Dlg.HiddenChannels },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // Shown only while a PIN is set and content is unlocked, so with an empty PIN this row
            // never appears.
            if (settings.value.pin.isNotEmpty() && unlocked.value) item { LockAgainRow(viewModel, context)(this) }

            // With no reminders, the whole section, header included, is left out.
            if (reminders.value.isNotEmpty()) {
                item(content = SectionHeaders.reminders)
                val reminderItems: List<Any> = reminders.value
                val reminderContent = ReminderItemContent(reminderItems, dlg)
                // Keys come from each Reminder's key, so removing one keeps the other rows'
                // identity.
                items(
                    reminderItems.size,
                    ReminderKeyAt({ (it as Reminder).key }, reminderItems),
                    ReminderContentTypeAt(ReminderDefaultContentType, reminderItems),
                ) { reminderContent(this, it) }
            }

            item(content = SectionHeaders.about)
            item { with(ConnectionsRow(account, viewModel, context)) { Render() } }
            // The version comes from BuildConfig, the same value the About dialog shows.
            item {
                SettingRow(
                    title = "About",
                    subtitle = "OpenTV ${BuildConfig.VERSION_NAME}",
                    icon = Icons.Filled.Info,
                    onClick = { dlg.value = Dlg.About },
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            // l is the non-null licence taken above, handed to each subscription row.
            licence?.let { l ->
                item(content = SectionHeaders.subscription)
                // The toast lambda is passed as a value, so the rows can show messages with the
                // same short duration.
                item { StatusItem(viewModel, context, toast, licenseState) }
                item { ValidUntilItem(l, viewModel, context, toast) }
                item { CustomerSettingItem(l, viewModel, context, toast, first) }
                item { ActivationCodeItem(l, viewModel, context, toast) }
                item { DeviceNameItem(viewModel, context, toast) }
                item { with(CheckSubscriptionSettingItem(licenseChecking, context, viewModel)) { invoke() } }
                item { with(RenewalSettingItem(l)) { invoke() } }
            }
        }
    }

    // Keyed on the first playlist emission, so the first row is focused once it exists.
    LaunchedEffect(playlists.value != null) { runCatching { first.requestFocus() } }

    // A new key per dialog value, so a dialog's entered text never carries over to the next one.
    key(dlg.value) {
        // The groups lambda joins the catalog's groups with the given set and drops repeats,
        // keeping first occurrences. A saved group missing from the catalog stays choosable and
        // can be unticked. Example: catalog [News, Sport] and set {Kids, News} give [News, Sport,
        // Kids].
        SettingsDialog(dlg, settings.value, context, viewModel, onEditPlaylistById, onResetSetup) {
            (catalog.value?.groups.orEmpty() + it).distinct()
        }
    }
}

/** The body of the open [Dlg], if any. [groups] lists the groups to choose from plus those given. */
@Composable
private fun SettingsDialog(
    dlg: MutableState<Dlg?>,
    settings: AppSettings,
    context: Context,
    viewModel: SettingsViewModel,
    onEditPlaylistById: (Long) -> Unit,
    onResetSetup: () -> Unit,
    groups: (Set<String>) -> List<String>,
) {
    // With no dialog open, nothing is drawn.
    val current = dlg.value ?: return
    // Closes this dialog unless a choice already opened the next one.
    val close = { if (dlg.value == current) dlg.value = null }
    // Each branch draws one dialog and passes close, so dismissing it clears dlg.
    when (current) {
        is Dlg.PlaylistActions -> {
            val p = current.p
            // Managed playlists offer only the two refresh actions and are titled as the
            // subscription; other playlists can also be edited or deleted.
            val actions = if (p.managed) listOf("Refresh now", "Refresh guide")
                else listOf("Edit", "Refresh now", "Refresh guide", "Delete")
            // Null preselects nothing, and each action string is its own label.
            OptionDialog(if (p.managed) "OpenTV subscription" else p.name, actions, null, { it }, {
                // Delete does not remove anything yet: it swaps in the DeletePlaylist
                // confirmation, which survives the close check because dlg has changed.
                when (it) {
                    "Edit" -> onEditPlaylistById(p.id)
                    "Refresh now" -> { viewModel.refreshPlaylist(p.id); context.toast("Refreshing playlist…") }
                    "Refresh guide" -> { viewModel.refreshEpg(p.id); context.toast("Refreshing TV guide…") }
                    "Delete" -> setDlg(dlg, Dlg.DeletePlaylist(p))
                }
            }, close)
        }
        is Dlg.DeletePlaylist -> ConfirmDialog(
            title = "Delete playlist?",
            message = "\"${current.p.name}\" and its channels will be removed from this computer.",
            confirmLabel = "Delete",
            onConfirm = { viewModel.deletePlaylist(current.p, onResetSetup); close() },
            onDismiss = close,
        )
        // The current interval is preselected; each option reads as "Every N hours".
        Dlg.EpgInterval -> OptionDialog(
            "Guide auto-refresh", AppSettings.EPG_INTERVALS, settings.epgRefreshHours,
            { "Every $it hours" }, { viewModel.setEpgHours(it) }, close,
        )
        // Twenty-five choices from -12 to 12. For example, -3 reads "-3 hours", 1 reads "+1 hour"
        // and 0 reads "No shift".
        Dlg.TimeShift -> OptionDialog(
            "Guide time shift", (-12..12).toList(), settings.timeShiftHours,
            { shiftLabel(it) }, { viewModel.setTimeShift(it) }, close,
        )
        Dlg.Buffer -> OptionDialog(
            "Buffer size", BufferProfile.entries, settings.bufferProfile,
            { it.label }, { viewModel.setBuffer(it) }, close,
        )
        // Each option shows the language's label and its detail, joined by a middle dot.
        Dlg.ContentLanguage -> OptionDialog(
            "Movies & series languages", ContentLanguage.entries, settings.contentLanguage,
            { "${it.label} · ${it.detail}" }, { viewModel.setContentLanguage(it) }, close,
        )
        Dlg.Decoder -> OptionDialog(
            "Video decoder", DecoderPreference.entries, settings.decoder,
            { it.label }, { viewModel.setDecoder(it) }, close,
        )
        Dlg.Theme -> OptionDialog(
            "Theme", ThemeMode.entries, settings.appearance.theme,
            { it.label }, { viewModel.setThemeMode(it) }, close,
        )
        Dlg.TextSize -> OptionDialog(
            "Text size", TextSize.entries, settings.appearance.textSize,
            { it.label }, { viewModel.setTextSize(it) }, close,
        )
        // Unlike the option dialogs, this one keeps edited text until Save, Done or Use default.
        Dlg.UserAgent -> {
            // Seeded with the stored value when this dialog first composes. Since the dialog is
            // recreated per Dlg value, reopening it starts again from the saved value.
            val ua = remember { mutableStateOf(settings.customUserAgent) }
            TvDialog("User agent", close) {
                // Done on the keyboard saves just like the Save button.
                TvTextField(
                    ua.value, { ua.value = it }, "Sent with playlist, guide and stream requests",
                    Modifier.fillMaxWidth(), placeholder = AppSettings.DEFAULT_USER_AGENT,
                    onDone = { viewModel.setUserAgent(ua.value); close() },
                )
                Spacer(Modifier.height(16.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    TvButton("Save", { viewModel.setUserAgent(ua.value); close() }, primary = true)
                    // Stores an empty string; the field's placeholder shows
                    // AppSettings.DEFAULT_USER_AGENT.
                    TvButton("Use default", { viewModel.setUserAgent(""); close() })
                    TvButton("Cancel", close)
                }
            }
        }
        // The first entry travels inside ConfirmPin; nothing is saved until the second entry
        // matches.
        Dlg.SetPin -> PinDialog("New PIN", close) { setDlg(dlg, Dlg.ConfirmPin(it)) }
        is Dlg.ConfirmPin -> PinDialog("Enter the PIN again", close) {
            // Compares the second entry with the first.
            if (it == current.first) {
                viewModel.setPin(it)
                // Entering an empty PIN twice is reported as a removal.
                context.toast(if (it.isEmpty()) "PIN removed" else "PIN saved")
                close()
            } else {
                context.toast("The PINs don't match")
                // On a mismatch the flow restarts at SetPin; the new Dlg value recreates the
                // dialog with an empty field.
                setDlg(dlg, Dlg.SetPin)
            }
        }
        is Dlg.VerifyPin -> PinDialog("Enter your PIN", close) {
            // A correct PIN opens the follow-up dialog stored in then. A wrong one leaves this
            // dialog open with its text.
            if (viewModel.checkPin(it)) setDlg(dlg, current.then) else context.toast("Wrong PIN")
        }
        Dlg.Unlock -> PinDialog("Enter your PIN to show adult content", close) {
            // On success the dialog closes; on failure it stays open for another try.
            if (viewModel.unlock(it)) {
                context.toast("Adult content and locked groups shown until the app is closed")
                close()
            } else {
                context.toast("Wrong PIN")
            }
        }
        // Unlike the preselecting option dialogs, this one offers two actions and no current
        // choice.
        Dlg.PinOptions -> OptionDialog("Parental PIN", listOf("Change PIN", "Remove PIN"), null, { it }, {
            if (it == "Change PIN") {
                setDlg(dlg, Dlg.SetPin)
            } else {
                // Removal here saves an empty PIN directly, without the confirm step.
                viewModel.setPin("")
                context.toast("PIN removed")
            }
        }, close)
        // Offers the catalog's groups plus any already locked, with the locked ones ticked.
        Dlg.LockedGroups -> MultiSelectDialog(
            "Locked groups", groups(settings.lockedGroups), settings.lockedGroups,
            { viewModel.setLockedGroups(it) }, close,
        )
        Dlg.HiddenGroups -> MultiSelectDialog(
            "Hidden groups", groups(settings.hiddenGroups), settings.hiddenGroups,
            { viewModel.setHiddenGroups(it) }, close,
        )
        Dlg.HiddenChannels -> {
            // Every hidden channel starts ticked; unticking one shows it again.
            val hidden = viewModel.hiddenChannels.value
            // Channels are listed and matched by label, then mapped back to ids. Two hidden
            // channels with the same label stay hidden or are shown together. The list comes from
            // the flow's current value when the dialog composes.
            MultiSelectDialog("Hidden channels", hidden.map { it.label }, hidden.map { it.label }.toSet(), { kept ->
                viewModel.setHiddenChannels(hidden.filter { it.label in kept }.map { it.id }.toSet())
            }, close)
        }
        Dlg.About -> TvDialog("About OpenTV", close) {
            Text("Version ${BuildConfig.VERSION_NAME}", color = AppColors.onSurface)
            Text("This device: ${viewModel.deviceName}", color = AppColors.onSurfaceDim)
            Spacer(Modifier.height(16.dp))
            // The Close button takes focus when the dialog opens.
            TvButton("Close", close, autoFocus = true)
        }
        is Dlg.ReminderActions -> ConfirmDialog(
            title = "Remove reminder?",
            message = "${current.r.title} · ${current.r.channelName} · " +
                "${TimeFormat.day(current.r.start)} ${formatTime(current.r.start)}",
            confirmLabel = "Remove",
            onConfirm = { viewModel.removeReminder(current.r); close() },
            onDismiss = close,
        )
    }
}

/** PIN entry; [onPin] gets the entered text on OK or Done. */
@Composable
private fun PinDialog(title: String, onDismiss: () -> Unit, onPin: (String) -> Unit) {
    // Each PinDialog starts with an empty field; it is recreated whenever the Dlg value changes.
    val pin = remember { mutableStateOf("") }
    TvDialog(title, onDismiss) {
        TvTextField(
            // Masked, opening in the editable state.
            pin.value, { pin.value = it }, "PIN", Modifier.fillMaxWidth(), "", true, KeyboardType.NumberPassword, true,
            onDone = { onPin(pin.value) },
        )
        Spacer(Modifier.height(16.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // OK and keyboard Done hand the same text to onPin.
            TvButton("OK", { onPin(pin.value) }, primary = true)
            TvButton("Cancel", onDismiss)
        }
    }
}

/** A list of check boxes over [items], saved as the set of ticked ones. */
@Composable
private fun MultiSelectDialog(
    title: String,
    items: List<String>,
    initial: Set<String>,
    onSave: (Set<String>) -> Unit,
    onDismiss: () -> Unit,
) {
    // Seeded from initial once; ticks stay local until Save.
    val chosen = remember { mutableStateOf(initial) }
    val focus = remember { FocusRequester() }
    TvDialog(title, onDismiss) {
        val content = MultiSelectDialogItemContent(items, focus, chosen)
        // Keys are positions, so repeated labels in items still get distinct keys.
        val keyAt = MultiSelectDialogItemKey({ index, _ -> index }, items)
        LazyColumn(Modifier.heightIn(max = 360.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // keyAt::invoke adapts the key helper to the index-to-key form that items expects.
            items(items.size, keyAt::invoke, MultiSelectDialogItemContentType(items)) { content(this, it) }
        }
        Spacer(Modifier.height(16.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // The ticked set is saved before the dialog is dismissed.
            TvButton("Save", { onSave(chosen.value); onDismiss() }, primary = true)
            TvButton("Cancel", onDismiss)
        }
    }
    // Requested once, after the first composition; runCatching absorbs the failure if the
    // requester has not been attached to any item yet.
    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
}
