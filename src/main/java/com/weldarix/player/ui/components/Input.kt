package com.weldarix.player.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.weldarix.player.compat.InputTracker

/** True while the pointer, not the keyboard or remote, is the active input. */
@Composable
fun isTouchMode(): Boolean = InputTracker.mouse

private val digitKeys = listOf(Key.Zero, Key.One, Key.Two, Key.Three, Key.Four, Key.Five, Key.Six, Key.Seven, Key.Eight, Key.Nine)
private val numPadKeys = listOf(
    Key.NumPad0, Key.NumPad1, Key.NumPad2, Key.NumPad3, Key.NumPad4,
    Key.NumPad5, Key.NumPad6, Key.NumPad7, Key.NumPad8, Key.NumPad9,
)

/** The digit a number key (top row or keypad) types, or null for any other key. */
fun digitForKey(key: Key): Char? {
    val index = digitKeys.indexOf(key).takeIf { it >= 0 } ?: numPadKeys.indexOf(key).takeIf { it >= 0 } ?: return null
    return '0' + index
}

/** Moves focus in an arrow key's direction, as a D-pad does; false for other keys or when focus cannot move. */
fun FocusManager.moveFocusFor(ev: KeyEvent): Boolean {
    val direction = when (ev.key) {
        Key.DirectionUp -> FocusDirection.Up
        Key.DirectionDown -> FocusDirection.Down
        Key.DirectionLeft -> FocusDirection.Left
        Key.DirectionRight -> FocusDirection.Right
        else -> null
    }
    return ev.type == KeyEventType.KeyDown && direction != null && moveFocus(direction)
}
