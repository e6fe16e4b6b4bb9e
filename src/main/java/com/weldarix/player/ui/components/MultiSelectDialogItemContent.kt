/*
 * Draws one row of a multi-select list by index: the box icon is checked when the row's option is
 * in the shared chosen set, and a click writes a new set back to that state. The state is read and
 * written through the same MutableState, so each toggle triggers recomposition of the rows that
 * read it.
 */
package com.weldarix.player.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.filled.CheckBoxOutlineBlank
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

class MultiSelectDialogItemContent(private val items: List<String>, private val focus: FocusRequester, private val chosen: MutableState<Set<String>>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val option = items[index]
        // Membership is read while composing, so the click toggles from that value; e.g. with
        // chosen {a, b}, clicking a gives {b}.
        val on = chosen.value.contains(option)
        val vector = if (!on) {
            Icons.Filled.CheckBoxOutlineBlank
        } else {
            Icons.Filled.CheckBox
        }
        SettingRow(
            option, {
                // Toggle the option in the chosen set.
                chosen.value = if (on) chosen.value - option else chosen.value + option
            },
            Modifier
                .fillMaxWidth()
                .then(
                    if (index == 0) {
                        // Only the first row takes the requester, so focus always lands on the top
                        // option, whichever options are chosen.
                        Modifier.focusRequester(
                            focus
                        )
                    } else {
                        Modifier
                    }
                ),
            icon = vector,
        )
    }
}
