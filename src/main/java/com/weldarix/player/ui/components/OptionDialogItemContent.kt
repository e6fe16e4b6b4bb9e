/*
 * Draws one row of a single-choice list: the option is compared with selected to pick a checked or
 * unchecked radio icon, and its text comes from label. A click reports the option through onSelect
 * and then calls onDismiss.
 */
package com.weldarix.player.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.RadioButtonChecked
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

class OptionDialogItemContent(private val items: List<Any?>, private val selected: Any?, private val label: (Any?) -> String, private val focus: FocusRequester, private val onSelect: (Any?) -> Unit, private val onDismiss: () -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val option = items[index]
        // Equality uses equals, so a distinct but equal option also counts as selected.
        val current = option == selected
        val text = label(option)
        val vector = if (!current) {
            Icons.Filled.RadioButtonUnchecked
        } else {
            Icons.Filled.RadioButtonChecked
        }
        SettingRow(
            text, {
                onSelect(option)
                // Called after onSelect so the choice is reported first; clicking the already
                // selected option still does both.
                onDismiss()
            },
            Modifier
                .fillMaxWidth()
                .then(
                    // Focus the selected option, or the first one when nothing is selected.
                    if (current || selected == null && index == 0) Modifier
                        .focusRequester(
                            focus
                        ) else Modifier
                ),
            icon = vector,
        )
    }
}
