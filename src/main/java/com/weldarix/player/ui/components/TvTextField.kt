package com.weldarix.player.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

import com.weldarix.player.ui.theme.AppColors

/**
 * TV-friendly, dpad-first form field with an explicit [editing] state:
 *  - IDLE: the field renders as a focusable card showing the value (or the placeholder).
 *    OK / click switches to editing.
 *  - EDITING: a real [BasicTextField], which requests focus and shows the IME when it opens.
 *  - LEAVING EDITING: Escape or D-pad UP/DOWN hides the keyboard and returns to the idle card.
 *    Done (IME action) does the same and then calls [onDone]. Losing focus after the field had
 *    been focused also returns to the idle card, which then leaves the focus where it went.
 *
 * Password fields are masked and get an eye-icon show/hide toggle.
 */
@Composable
fun TvTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    password: Boolean = false,
    keyboardType: KeyboardType = KeyboardType.Text,
    /** Open directly in the editable state. */
    startEditing: Boolean = false,
    /** Invoked when the user presses Done on the IME. */
    onDone: () -> Unit = {},
) {
    // startEditing is read only on first composition. Later changes to it are ignored because
    // remember has no key.
    val editing = remember { mutableStateOf(startEditing) }
    // Set once editing has started, so the idle card takes focus back when editing ends; cleared
    // when another control took the focus.
    val wasEditing = remember { mutableStateOf(false) }
    // Holds the selection locally because the caller's String cannot carry it. It starts with the
    // caret after the last character.
    val fieldValue = remember {
        mutableStateOf(TextFieldValue(value, TextRange(value.length)))
    }
    // Resync only when the caller's text differs from ours. Because onValueChange passes up
    // next.text, the echoed value matches and the local caret and selection survive. An outside
    // change such as a reset or prefill replaces the whole value and puts the caret at the end,
    // e.g. "abc" gets TextRange(3).
    if (fieldValue.value.text != value) {
        fieldValue.value = TextFieldValue(value, TextRange(value.length))
    }

    val cardFocus = remember { FocusRequester() }
    val fieldFocus = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current
    val shape = RoundedCornerShape(8.dp)
    val revealPassword = remember { mutableStateOf(false) }

    // Shared by Escape/Up/Down and the IME Done action. It hides the keyboard before leaving
    // editing.
    val dismiss = {
        keyboard?.hide()
        editing.value = false
    }

    Column(modifier = modifier) {
        if (label.isNotEmpty()) {
            Text(
                text = label,
                color = AppColors.onSurfaceDim,
                style = MaterialTheme.typography.labelMedium,
                modifier = Modifier.padding(start = 4.dp, bottom = 4.dp),
            )
        }

        Row(verticalAlignment = Alignment.CenterVertically) {
            // Takes the remaining width so the eye toggle keeps its own size beside the field.
            Box(modifier = Modifier.weight(1f)) {
                if (editing.value) {
                    // EDITING: Escape / D-pad Up or Down go back to the idle card; Done surfaces via
                    // the IME action. [seenFocus] keeps a focus loss from ending editing before the
                    // field has ever been focused.
                    val seenFocus = remember { mutableStateOf(false) }
                    val textStyle = MaterialTheme.typography.bodyLarge.copy(color = AppColors.onSurface)
                    BasicTextField(
                        value = fieldValue.value,
                        onValueChange = { next ->
                            fieldValue.value = next
                            onValueChange(next.text)
                        },
                        textStyle = textStyle,
                        singleLine = true,
                        cursorBrush = SolidColor(AppColors.accent),
                        visualTransformation = if (password && !revealPassword.value) {
                            PasswordVisualTransformation()
                        } else VisualTransformation.None,
                        keyboardOptions = KeyboardOptions(
                            autoCorrectEnabled = false,
                            keyboardType = keyboardType,
                            imeAction = ImeAction.Done,
                        ),
                        keyboardActions = KeyboardActions(onDone = {
                            dismiss()
                            onDone()
                        }),
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(fieldFocus)
                            .onFocusChanged { f ->
                                if (f.isFocused) seenFocus.value = true
                                // Still editing here means focus went elsewhere, not through dismiss().
                                else if (seenFocus.value && editing.value) { wasEditing.value = false; editing.value = false }
                            }
                            .onPreviewKeyEvent { ev ->
                                if (ev.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                                when (ev.key) {
                                    // Returning true consumes Up/Down, so focus does not also move
                                    // to a neighbour. dismiss() flips editing, which removes the
                                    // text field from composition.
                                    Key.Escape, Key.DirectionUp, Key.DirectionDown -> { dismiss(); true }
                                    else -> false // DirectionLeft/Right move the caret in the text
                                }
                            }
                            .background(AppColors.surfaceRaised, shape)
                            .border(2.dp, AppColors.accent, shape)
                            .padding(horizontal = 16.dp, vertical = 14.dp),
                    )
                    // Keyed on Unit, so this runs each time the editing branch enters composition,
                    // not on every recomposition. Setting wasEditing here is what lets the idle
                    // card later take focus back.
                    LaunchedEffect(Unit) {
                        wasEditing.value = true
                        fieldFocus.requestFocus()
                        keyboard?.show()
                    }
                } else {
                    // IDLE: a focusable card; OK / click opens the text field.
                    FocusableCard(
                        onClick = { editing.value = true },
                        modifier = Modifier.fillMaxWidth().focusRequester(cardFocus),
                        containerColor = AppColors.surfaceRaised,
                    ) {
                        val shown = when {
                            value.isEmpty() -> placeholder
                            // The mask is capped at 16 dots, so a 40-character password shows 16.
                            // The card stays one line and shows the length only up to 16.
                            password && !revealPassword.value -> "•".repeat(value.length.coerceAtMost(16))
                            else -> value
                        }
                        Box(modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp)) {
                            // With both value and placeholder empty, a single space keeps the card
                            // at one text line of height.
                            Text(
                                text = shown.ifEmpty { " " },
                                color = if (value.isEmpty()) AppColors.onSurfaceDim else Color.Unspecified,
                                style = MaterialTheme.typography.bodyLarge,
                                maxLines = 1,
                            )
                        }
                    }
                    // After editing ends, give focus back to the card.
                    LaunchedEffect(Unit) {
                        // The first idle composition skips this because wasEditing is still false,
                        // so the card does not steal focus on screen open. requestFocus throws if
                        // the requester is not attached, and runCatching drops that failure.
                        if (wasEditing.value) runCatching { cardFocus.requestFocus() }
                    }
                }
            }

            // The toggle appears only for password fields. revealPassword drives both the idle
            // card mask and the editing transformation.
            if (password) {
                Spacer(modifier = Modifier.padding(start = 8.dp))
                FocusableCard(
                    onClick = { revealPassword.value = !revealPassword.value },
                    shape = shape,
                    containerColor = AppColors.surfaceRaised,
                ) {
                    val reveal = revealPassword.value
                    Icon(
                        imageVector = if (reveal) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                        contentDescription = if (reveal) "Hide password" else "Show password",
                        tint = AppColors.onSurface,
                        modifier = Modifier.padding(14.dp).size(24.dp),
                    )
                }
            }
        }
    }
}
