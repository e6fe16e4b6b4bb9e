/*
 * Checks key navigation in OptionDialog: with focus on Hardware, Down moves focus to Software and
 * Enter reports it through the pick callback.
 */
package com.weldarix.player.ui.components

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import org.junit.Rule
import org.junit.Test
import kotlin.test.assertEquals

@OptIn(ExperimentalTestApi::class)
class DialogKeysTest {
    @get:Rule val rule = createComposeRule()

    @Test
    fun downThenReturnInAnOptionDialogPicksTheNextOption() {
        var picked: String? = null
        // The label function returns each option as is, so the visible texts are Hardware and
        // Software; the last callback does nothing.
        rule.setContent { OptionDialog("Video decoder", listOf("Hardware", "Software"), "Hardware", { it }, { picked = it }, {}) }
        rule.onNodeWithText("Hardware").requestFocus().performKeyInput { pressKey(Key.DirectionDown) }
        rule.onNodeWithText("Software").assertIsFocused().performKeyInput { pressKey(Key.Enter) }
        // runOnIdle reads picked only after Compose has handled the key events.
        rule.runOnIdle { assertEquals("Software", picked) }
    }
}
