package com.weldarix.player.data.repository

import kotlinx.serialization.Serializable

/**
 * A "remind me" entry for an upcoming programme on a channel; it is due [LEAD_MS] before the
 * programme starts. `Reminder` is the stored key/display shape.
 */
@Serializable
data class Reminder(
    val channelId: Long,
    val channelName: String,
    val title: String,
    /** Programme window start (epoch ms) — the stable identity of the reminder. */
    val start: Long,
    val end: Long,
) {
    val key: String get() = key(channelId, start)

    /** When to fire: [LEAD_MS] before the programme starts. */
    val fireAt: Long get() = start - LEAD_MS

    companion object {
        /**
         * Five minutes: 5 × 60,000 = 300,000 ms.
         */
        const val LEAD_MS = 5 * 60_000L

        /**
         * Channel 7 starting at 1000 gives "7@1000"; reminders sharing channel and start share a
         * key.
         */
        fun key(channelId: Long, start: Long) = "$channelId@$start"
    }
}
