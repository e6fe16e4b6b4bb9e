package com.weldarix.player.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/** Returns a no-op; the reminder notification permission is never requested. */
@Composable
fun rememberReminderPermission(): () -> Unit = remember { { } }

/** Notification access is not offered; always null. */
@Composable
fun rememberNotificationAccess(): NotificationAccess? = null
