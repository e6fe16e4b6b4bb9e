/*
 * Adds one lazy-list item holding a shelf of today's sport events. Each card's reminder state
 * comes from whether the event's reminder key is in [reminderKeys]. Tapping a started event plays
 * it. Tapping a future event toggles its reminder through the view model, calls [askNotifications]
 * when the reminder is set, and shows a toast.
 */
package com.weldarix.player.ui.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.State
import com.weldarix.player.compat.Context
import com.weldarix.player.compat.Toast
import com.weldarix.player.domain.Channel
import com.weldarix.player.domain.GroupKey
import com.weldarix.player.ui.components.TimeFormat

/** "Sports today" shelf, keyed by channel and start time, with its reminder toggle. */
fun LazyListScope.sportsShelfItem(
    today: List<SportEvent>,
    now: Long,
    reminderKeys: State<Set<String>>,
    onPlay: (Channel, GroupKey) -> Unit,
    viewModel: DashboardViewModel,
    askNotifications: () -> Unit,
    context: Context,
) {
    item {
        Shelf("Sports today") {
            // The key joins channel id and start time, so one channel can carry several events,
            // e.g. "s5@1000" and "s5@5000". Two events on one channel with the same start would
            // collide.
            items(today, key = { "s${it.channel.id}@${it.program.start}" }) { e ->
                val reminded = e.reminderKey in reminderKeys.value
                // Play-or-toggle is decided against the clock at tap time, not [now]. An event
                // that started after the shelf was built therefore plays directly.
                SportCard(
                    e,
                    now,
                    reminded,
                    {
                        // Already started: play now; otherwise toggle a reminder for the start time.
                        if (e.program.start <= System.currentTimeMillis()) {
                            // Plays inside the channel's own group, not GroupKey.All.
                            onPlay(e.channel, GroupKey.Named(e.channel.group))
                        } else {
                            // The callback receives whether the reminder is now set. A removal
                            // skips [askNotifications] and shows a message without the program's
                            // title.
                            viewModel.toggleReminder(e) { set ->
                                if (set) askNotifications()
                                val msg = if (set) {
                                    "Reminder set: ${e.program.title} at " +
                                        TimeFormat.time(context, e.program.start)
                                } else {
                                    "Reminder removed"
                                }
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                            }
                        }
                    },
                )
            }
        }
    }
}
