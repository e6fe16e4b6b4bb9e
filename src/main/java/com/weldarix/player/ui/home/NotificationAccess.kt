package com.weldarix.player.ui.home

/** Reminder notification access state and a way to open its settings. */
class NotificationAccess(val enabled: Boolean, val openSettings: () -> Unit)
