package com.weldarix.player.ui.home

import com.weldarix.player.data.repository.Reminder
import com.weldarix.player.domain.Channel
import com.weldarix.player.domain.Program

/**
 * A sports programme airing on one channel.
 */
data class SportEvent(val channel: Channel, val program: Program) {
    /** Key from [com.weldarix.player.data.repository.Reminder.key] for this airing. */
    val reminderKey: String get() = Reminder.key(channel.id, program.start)
}
