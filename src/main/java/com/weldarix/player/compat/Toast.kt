package com.weldarix.player.compat

import kotlinx.coroutines.flow.MutableStateFlow

/** Shim: android.widget.Toast — publishes the message through [current]. */
object Toast {
    const val LENGTH_SHORT = 0
    const val LENGTH_LONG = 1

    /** (message, durationMs) of the toast to show. */
    internal val current = MutableStateFlow<Pair<String, Long>?>(null)

    fun makeText(context: Context?, text: CharSequence, duration: Int): Handle =
        Handle(text.toString(), duration)

    class Handle(private val text: String, private val duration: Int) {
        fun show() {
            // Any duration other than LENGTH_LONG shows for 2000 ms. StateFlow drops a value equal
            // to the current one, so the same text and length shown twice in a row emits once.
            current.value = text to (if (duration == LENGTH_LONG) 3500L else 2000L)
        }
    }
}
