/*
 * Named buffering presets, each pairing a display label with minimum and maximum buffer durations.
 */
package com.weldarix.player.data.repository

enum class BufferProfile(val label: String, val minBufferMs: Int, val maxBufferMs: Int) {
    SMALL("Small (fast start, 15s)", 15_000, 30_000),
    NORMAL("Normal (50s)", 50_000, 50_000),
    LARGE("Large (2 min, unstable networks)", 60_000, 120_000),
}
