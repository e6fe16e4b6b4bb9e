package com.weldarix.player.ui.settings

import androidx.compose.runtime.MutableState
import com.weldarix.player.data.repository.Reminder

/** Opens the dialog of one reminder, from which it can be removed. */
internal class OpenReminderAction(
    private val r: Reminder,
    private val dlg: MutableState<Dlg?>,
) : () -> Unit {
    override fun invoke() {
        dlg.value = Dlg.ReminderActions(r)
    }
}
