/*
 * Renders the add-or-edit playlist form from the view model's form state, and writes every edit
 * back through viewModel.update with a modified copy of that form. Nothing is drawn until the form
 * is loaded. A managed playlist gets a read-only notice with a Back button instead. Otherwise
 * isCompact picks one of two layouts: a stacked, scrollable column with the source cards in a row,
 * or a fixed source rail beside a scrolling form. Both layouts reuse the same heading,
 * sourceOption and formFields lambdas. Saving goes through viewModel.save(onDone), and while the
 * form is importing, a progress dialog that cannot be dismissed covers the screen.
 */
package com.weldarix.player.ui.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldarix.player.data.db.PlaylistType
import com.weldarix.player.di.hiltViewModel
import com.weldarix.player.ui.components.FocusableCard
import com.weldarix.player.ui.components.TvButton
import com.weldarix.player.ui.components.TvTextField
import com.weldarix.player.ui.theme.AppColors
import com.weldarix.player.ui.theme.isCompact
import com.weldarix.player.ui.theme.screenPadding
import java.awt.FileDialog
import java.awt.Frame
import java.io.File
import java.io.FilenameFilter

/**
 * The add/edit-playlist screen, driven by [EditPlaylistViewModel].
 *
 * An M3U *file* is chosen with the AWT `FileDialog`; the file is never read here, only its path
 * kept. A missing picker is handled, not crashed.
 */
@Composable
fun EditPlaylistScreen(
    onDone: () -> Unit,
    onBack: () -> Unit,
    viewModel: EditPlaylistViewModel = hiltViewModel(),
) {
    // Each new form value recomposes the screen, and every lambda below reads this snapshot, so a
    // typed character appears only after update emits the changed form.
    val form by viewModel.form.collectAsStateWithLifecycle()
    // Screen-local state that lives outside the form. It is set only when launching the picker
    // throws, and it is shown under the file row.
    var pickerError by remember { mutableStateOf<String?>(null) }
    // Attached only to the source card at index 0 and requested by the effect at the end, so focus
    // starts on the first card.
    val firstFocus = remember { FocusRequester() }

    // Launch the platform picker filtered to M3U playlists. Only the chosen path is kept.
    val picker = remember {
        // Kept inside remember so the same launcher object survives recompositions; it holds the
        // viewModel from the first composition.
        object {
            fun launch(types: Array<String>) {
                // No owner frame is passed, and LOAD mode opens the dialog for choosing an
                // existing file.
                val dialog = FileDialog(null as Frame?, "Choose a playlist file", FileDialog.LOAD)
                // Names are lowercased before the check, so "List.M3U8" matches; plain .txt files
                // are accepted as well.
                dialog.filenameFilter = FilenameFilter { _, name ->
                    val n = name.lowercase()
                    n.endsWith(".m3u") || n.endsWith(".m3u8") || n.endsWith(".txt")
                }
                dialog.isVisible = true // modal; blocks until the user picks or cancels
                // file is null when the user cancels, and returning then leaves the form
                // unchanged.
                val file = dialog.file ?: return // cancelled
                // Joins the chosen directory and name into an absolute path and stores it in url,
                // so the file source reuses the URL field; fileLabel keeps only the bare name for
                // display.
                val path = File(dialog.directory, file).absolutePath
                viewModel.update {
                    copy(
                        url = path,
                        fileLabel = file,
                    )
                }
            }
        }
    }

    // Returning here leaves the screen empty until loaded becomes true; the remembered values
    // above are created first either way.
    if (!form.loaded) return // wait for the form to load

    // A managed subscription playlist isn't something the user can edit — read-only guard.
    if (form.managed) {
        // The Back button gets its own requester, because firstFocus is attached only in the
        // editable form.
        val back = remember { FocusRequester() }
        Column(
            modifier = Modifier.fillMaxSize().screenPadding(),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(
                "OpenTV subscription",
                color = AppColors.onSurface,
                style = MaterialTheme.typography.headlineMedium,
            )
            Text(
                "This playlist comes with your OpenTV subscription and is managed for you, so it can't be edited.",
                color = AppColors.onSurfaceDim,
                style = MaterialTheme.typography.bodyLarge,
            )
            TvButton(label = "Back", onClick = onBack, modifier = Modifier.focusRequester(back))
        }
        // Runs once when this branch first composes. runCatching absorbs the exception
        // requestFocus throws if the requester is not yet attached.
        LaunchedEffect(Unit) { runCatching { back.requestFocus() } }
        // Skips the editable form, the import dialog and the closing focus effect.
        return
    }

    // An id of 0 means a new playlist. It switches the heading to "Add playlist" and the save
    // label from "Save & reload" to "Add playlist".
    val editing = form.id != 0L
    // Read once per composition; it drives both the layout choice and the card and heading
    // styling.
    val compact = isCompact()

    // Source-type options.
    val sources = listOf(
        PlaylistType.M3U_URL to "M3U URL",
        PlaylistType.M3U_FILE to "M3U file",
        PlaylistType.XTREAM to "Xtream Codes",
    )

    // Shared by both layouts; compact screens use headlineSmall instead of headlineMedium.
    val heading: @Composable () -> Unit = {
        Text(
            if (editing) {
                "Edit playlist"
            } else {
                "Add playlist"
            },
            color = AppColors.onSurface,
            style = if (compact) {
                MaterialTheme.typography.headlineSmall
            } else {
                MaterialTheme.typography.headlineMedium
            },
        )
    }

    // Applied only where index == 0, which in both layouts is the M3U URL card.
    val requestFocusOnFirst = Modifier.focusRequester(firstFocus)

    // A source-type option card; the first one takes the initial focus.
    val sourceOption: @Composable (Int, PlaylistType, String, Modifier) -> Unit = { index, type, label, mod ->
        val isSelected = form.type == type
        FocusableCard(
            onClick = { viewModel.update { copy(type = type) } },
            modifier = mod.then(if (index == 0) requestFocusOnFirst else Modifier),
            selected = isSelected,
            containerColor = if (compact) AppColors.surface else Color.Transparent,
        ) {
            // In the compact row the label is centred with even 12dp padding on a surface-coloured
            // card; on the rail it is left-aligned on a transparent card.
            if (compact) {
                Text(
                    label,
                    color = AppColors.onSurface,
                    style = MaterialTheme.typography.labelLarge,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth().padding(12.dp),
                )
            } else {
                Text(
                    label,
                    color = AppColors.onSurface,
                    style = MaterialTheme.typography.labelLarge,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 11.dp),
                )
            }
        }
    }

    // Declared on ColumnScope so either layout can call it inside its Column. The name field, EPG
    // field, error text and buttons appear for every type; only the middle block depends on
    // form.type.
    val formFields: @Composable ColumnScope.() -> Unit = {
        TvTextField(
            value = form.name,
            onValueChange = { v -> viewModel.update { copy(name = v) } },
            label = "Name (optional)",
            modifier = Modifier.fillMaxWidth(),
            placeholder = "e.g. My provider",
        )
        when (form.type) {
            // The typed text goes straight into url, the same field the file picker and Xtream
            // server use, so switching type keeps what was entered.
            PlaylistType.M3U_URL -> {
                TvTextField(
                    value = form.url,
                    onValueChange = { v -> viewModel.update { copy(url = v) } },
                    label = "Playlist URL",
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = "http://provider.example/playlist.m3u",
                    keyboardType = KeyboardType.Uri,
                )
            }
            // Here url holds the absolute path set by the picker rather than typed text.
            PlaylistType.M3U_FILE -> {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    TvButton(
                        label = "Choose file",
                        onClick = {
                            try {
                                // Any exception from opening the dialog, such as AWT's
                                // HeadlessException, becomes a visible message instead of ending
                                // the app.
                                picker.launch(arrayOf("*/*"))
                            } catch (_: Exception) {
                                pickerError =
                                    "This device has no file picker. Use an M3U URL instead, or install a file manager."
                            }
                        },
                        icon = Icons.Filled.FolderOpen,
                    )
                    // When fileLabel is empty, "No file chosen" is shown instead.
                    Text(
                        form.fileLabel.ifEmpty {
                            "No file chosen"
                        },
                        color = AppColors.onSurfaceDim,
                    )
                }
                // Drawn only after a failed launch, in the same colour as form errors.
                pickerError?.let { Text(it, color = AppColors.live) }
            }
            // The server address is stored in url, shared with the other source types.
            PlaylistType.XTREAM -> {
                TvTextField(
                    value = form.url,
                    onValueChange = { v -> viewModel.update { copy(url = v) } },
                    label = "Server URL",
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = "http://provider.example:8080",
                    keyboardType = KeyboardType.Uri,
                )
                TvTextField(
                    value = form.username,
                    onValueChange = { v -> viewModel.update { copy(username = v) } },
                    label = "Username",
                    modifier = Modifier.fillMaxWidth(),
                )
                // password = true masks the input, and the Password keyboard type is requested
                // from the soft keyboard.
                TvTextField(
                    value = form.password,
                    onValueChange = { v -> viewModel.update { copy(password = v) } },
                    label = "Password",
                    modifier = Modifier.fillMaxWidth(),
                    password = true,
                    keyboardType = KeyboardType.Password,
                )
                Text(
                    "Stream format",
                    color = AppColors.onSurfaceDim,
                    style = MaterialTheme.typography.labelMedium,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each pair maps the stored value to its label. A card is selected when
                    // form.xtreamOutput equals its value, and tapping it writes that value; a
                    // value other than "ts" or "m3u8" leaves neither card selected.
                    listOf("ts" to "MPEG-TS (.ts)", "m3u8" to "HLS (.m3u8)").forEach { (value, label) ->
                        FocusableCard(
                            onClick = { viewModel.update { copy(xtreamOutput = value) } },
                            selected = form.xtreamOutput == value,
                        ) {
                            Text(
                                label,
                                color = AppColors.onSurface,
                                style = MaterialTheme.typography.labelLarge,
                                modifier = Modifier.padding(10.dp),
                            )
                        }
                    }
                }
            }
        }
        TvTextField(
            value = form.epgUrl,
            onValueChange = { v -> viewModel.update { copy(epgUrl = v) } },
            label = "EPG URL (optional override)",
            modifier = Modifier.fillMaxWidth(),
            placeholder = "Leave empty to use the playlist's own guide",
            keyboardType = KeyboardType.Uri,
        )

        form.error?.let {
            // Shows the form's own error text, coloured like the picker error.
            Text(
                it,
                color = AppColors.live,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
        // Primary + cancel.
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Disabled while form.importing is true, so a second save cannot start during an
            // import. weight(1f) gives it the width Cancel does not take.
            TvButton(
                label = if (editing) {
                    "Save & reload"
                } else {
                    "Add playlist"
                },
                onClick = { viewModel.save(onDone) },
                modifier = Modifier.weight(1f),
                primary = true,
                icon = Icons.Filled.Check,
                enabled = !form.importing,
            )
            // Calls onBack directly, not through the view model, so this screen does not save any
            // pending edits on cancel.
            TvButton(label = "Cancel", onClick = onBack)
        }
    }

    if (compact) {
        // Stacked, scrollable form.
        Column(
            modifier = Modifier.fillMaxSize().screenPadding().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The heading sits inside the scrolling column, so it scrolls away with the form.
            heading()
            // Source type chooser as a row of cards.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // weight(1f) splits the row width equally, so each of the three cards gets one
                // third after the 6dp gaps.
                sources.forEachIndexed { i, (t, l) -> sourceOption(i, t, l, Modifier.weight(1f)) }
            }
            formFields()
        }
    } else {
        // Side-by-side on wide screens: source rail on the left, form on the right.
        Row(modifier = Modifier.fillMaxSize().screenPadding(), horizontalArrangement = Arrangement.Start) {
            // The 260dp rail includes its 32dp end padding, leaving about 228dp for the cards.
            Column(
                modifier = Modifier.width(260.dp).padding(end = 32.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                heading()
                Spacer(Modifier.height(20.dp))
                Text(
                    "Source",
                    color = AppColors.onSurfaceDim,
                    style = MaterialTheme.typography.labelMedium,
                )
                Spacer(Modifier.height(8.dp))
                // Full-width cards stacked with 6dp between them; the index still routes initial
                // focus to the first card.
                sources.forEachIndexed { i, (t, l) -> sourceOption(i, t, l, Modifier.fillMaxWidth().padding(bottom = 6.dp)) }
            }
            // Only this column scrolls, so the rail stays fixed while a long Xtream form moves.
            Column(
                modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                formFields()
            }
        }
    }

    // Modal "working" dialog while importing; it keeps the screen's density.
    if (form.importing) {
        val density = LocalDensity.current
        // The empty dismiss handler ignores back presses and outside taps; the dialog closes only
        // when importing becomes false and it leaves composition.
        Dialog(onDismissRequest = {}) {
            // Dialog content is composed in a separate window, so the density captured from the
            // screen is provided again to keep sizes matching the form.
            CompositionLocalProvider(LocalDensity provides density) {
                Column(
                    modifier = Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .background(AppColors.surface)
                        .padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    CircularProgressIndicator(color = AppColors.onSurface)
                    Text(
                        "Importing…",
                        color = AppColors.onSurface,
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            }
        }
    }

    // Placed after the early returns, so it first runs when the editable form enters composition,
    // even if loading finished later. runCatching covers a requester that is not yet attached.
    LaunchedEffect(Unit) { runCatching { firstFocus.requestFocus() } }
}
