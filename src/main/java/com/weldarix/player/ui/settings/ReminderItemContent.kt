/*
 * Renders one reminder from an untyped lazy-list item list as a settings row with its channel, day
 * and start time. Clicking it passes that reminder and the shared dialog state to
 * OpenReminderAction.
 */
package com.weldarix.player.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Alarm
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.weldarix.player.data.repository.Reminder
import com.weldarix.player.ui.components.SettingRow
import com.weldarix.player.ui.components.TimeFormat
import com.weldarix.player.ui.components.formatTime

internal class ReminderItemContent(
    private val items: List<Any>,
    private val dlgState: MutableState<Dlg?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws ClassCastException unless this index holds a Reminder.
        val r = items[index] as Reminder
        // The click action is remembered keyed on r, so it is rebuilt only when a different
        // reminder lands at this index.
        SettingRow(
            title = r.title,
            subtitle = "${r.channelName} · ${TimeFormat.day(r.start)} ${formatTime(r.start)}",
            icon = Icons.Filled.Alarm,
            modifier = Modifier.fillMaxWidth(),
            onClick = remember(r) { OpenReminderAction(r, dlgState) }
        )
    }
}
