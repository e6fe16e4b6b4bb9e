package com.weldarix.player.ui.navigation

import androidx.lifecycle.ViewModel
import com.weldarix.player.data.repository.ReminderRepository
import com.weldarix.player.domain.ParentalLock
import com.weldarix.player.player.ConnectionGuard
import com.weldarix.player.player.LiveSession

/**
 * Holds the live session, connection guard, reminders and parental lock for the navigation host.
 */
class SessionHostViewModel(
    val session: LiveSession,
    val guard: ConnectionGuard,
    val reminders: ReminderRepository,
    val parentalLock: ParentalLock,
) : ViewModel()
