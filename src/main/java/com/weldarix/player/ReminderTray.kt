package com.weldarix.player

import com.weldarix.player.data.repository.Reminder

import java.awt.SystemTray
import java.awt.TrayIcon

import javax.imageio.ImageIO
import javax.swing.SwingUtilities

/**
 * Shows a native OS notification when a reminder fires, using the tray icon. Clicking it
 * passes the reminded channel to [onWatch].
 */
internal object ReminderTray {
    /** Called with the channel id of the last reminder when the tray icon is clicked. */
    @Volatile var onWatch: (Long) -> Unit = {}

    /**
     * -1 means no reminder yet, and clicks are ignored until one is set.
     */
    @Volatile private var lastChannel: Long = -1L
    private var icon: TrayIcon? = null

    fun showInApp(r: Reminder) {
        // Recorded before the tray checks, so a click always targets the latest reminder even if
        // this message fails.
        lastChannel = r.channelId
        try {
            if (!SystemTray.isSupported()) return
            // The icon is created once and reused. If it can't be made, no message is shown.
            val trayIcon = icon ?: createIcon()?.also { icon = it } ?: return
            // Rounds up to whole minutes: a start 61 s away gives (61000 + 59999) / 60000 = 2 min.
            // Past starts clamp to 0 and read "Starting now".
            val mins = ((r.start - System.currentTimeMillis() + 59_999) / 60_000).coerceAtLeast(0)
            trayIcon.displayMessage(
                r.title,
                (if (mins > 0) "Starts in $mins min" else "Starting now") +
                    " on ${r.channelName}. Click to watch.",
                TrayIcon.MessageType.INFO
            )
        } catch (_: Throwable) {
            // No tray available — ignore.
        }
    }

    private fun createIcon(): TrayIcon? {
        val url = Thread.currentThread().contextClassLoader.getResource("icon.png") ?: return null
        val image = ImageIO.read(url) ?: return null
        val trayIcon = TrayIcon(image, "OpenTV").apply {
            isImageAutoSize = true
            addActionListener {
                val channelId = lastChannel
                if (channelId >= 0) {
                    // Runs the callback on the Swing event thread.
                    SwingUtilities.invokeLater { onWatch(channelId) }
                }
            }
        }
        SystemTray.getSystemTray().add(trayIcon)
        return trayIcon
    }
}
