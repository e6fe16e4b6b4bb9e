package com.weldarix.player.compat

/** Shim: BackDispatcher — back presses go to the most recently added enabled entry. */
object BackDispatcher {
    internal fun add(e: Entry) {
        entries.add(e)
    }

    internal fun remove(e: Entry) {
        entries.remove(e)
    }

    class Entry {
        var enabled: Boolean = true
        var onBack: () -> Unit = {}
    }

    private val entries = mutableListOf<Entry>()

    fun dispatch(): Boolean {
        // Disabled entries are skipped but stay registered. With no enabled entry this returns
        // false, leaving the back press unhandled.
        val entry = entries.lastOrNull { it.enabled }
        return if (entry != null) {
            entry.onBack()
            true
        } else {
            false
        }
    }
}
