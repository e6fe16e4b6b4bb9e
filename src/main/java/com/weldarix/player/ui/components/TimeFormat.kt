package com.weldarix.player.ui.components

import com.weldarix.player.compat.Context
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeFormat {
    /**
     * Read once when the object first loads. A format that isn't a SimpleDateFormat counts as
     * 24-hour.
     */
    private val is24h: Boolean =
        (DateFormat.getTimeInstance(DateFormat.SHORT) as? SimpleDateFormat)?.toPattern()?.contains('a') != true
    private var cachedPattern: String? = null
    private var formatter: SimpleDateFormat? = null
    /**
     * The locale is fixed when the object loads.
     */
    private val dayFormat = SimpleDateFormat("EEE d MMM", Locale.getDefault())

    /** A time-of-day honouring the device's 12/24-hour preference. [context] is not used
     * (the preference is read from the locale's default time format). */
    fun time(context: Context, millis: Long): String {
        val pattern = if (is24h) "HH:mm" else "h:mm a"
        // The formatter is rebuilt only when the pattern differs from the cached one.
        if (pattern != cachedPattern) { cachedPattern = pattern; formatter = SimpleDateFormat(pattern, Locale.getDefault()) }
        return formatter!!.format(Date(millis))
    }

    fun day(millis: Long): String = dayFormat.format(Date(millis))
}
