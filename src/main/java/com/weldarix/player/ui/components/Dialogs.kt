package com.weldarix.player.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.weldarix.player.ui.theme.AppColors

/** A modal card with a [title] over [content]; Escape/Back or a click outside calls [onDismiss]. */
@Composable
fun TvDialog(
    title: String,
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    Dialog(onDismissRequest = onDismiss) {
        // The dialog's keys do not reach the window's handler, so arrows move focus here too.
        val focusManager = LocalFocusManager.current
        Column(
            Modifier
                .onKeyEvent { focusManager.moveFocusFor(it) }
                .widthIn(min = 320.dp, max = 560.dp)
                .background(AppColors.surface, RoundedCornerShape(16.dp))
                .padding(24.dp),
        ) {
            Text(title, color = AppColors.onSurface, style = MaterialTheme.typography.headlineSmall)
            Spacer(Modifier.height(12.dp))
            content()
        }
    }
}

/**
 * Picks one of [options]: the current one ([selected]) is marked and takes the focus; a pick is
 * reported to [onSelect] and closes the dialog.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun <T> OptionDialog(
    title: String,
    options: List<T>,
    selected: T?,
    label: (T) -> String,
    onSelect: (T) -> Unit,
    onDismiss: () -> Unit,
) {
    val focus = remember { FocusRequester() }
    TvDialog(title, onDismiss) {
        val content = OptionDialogItemContent(options, selected, { label(it as T) }, focus, { onSelect(it as T) }, onDismiss)
        LazyColumn(Modifier.heightIn(max = 420.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            items(
                options.size,
                key = OptionDialogItemKey({ index, _ -> index }, options),
                contentType = OptionDialogItemContentType(options),
            ) { index -> content(this, index) }
        }
        // requestFocus throws while no row carries the requester; that failure is dropped.
        LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
    }
}

/** Asks before an action: [confirmLabel] calls [onConfirm]; Cancel, Escape or Back call [onDismiss]. */
@Composable
fun ConfirmDialog(
    title: String,
    message: String,
    confirmLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    TvDialog(title, onDismiss) {
        Text(message, color = AppColors.onSurfaceDim, style = MaterialTheme.typography.bodyLarge)
        Spacer(Modifier.height(20.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            TvButton(confirmLabel, onConfirm, primary = true)
            // Cancel takes the focus, so a stray OK does not confirm.
            TvButton("Cancel", onDismiss, autoFocus = true)
        }
    }
}
