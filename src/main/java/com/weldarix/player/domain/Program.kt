/*
 * A scheduled programme, live from start inclusive to end exclusive.
 */
package com.weldarix.player.domain

data class Program(
    val id: Long,
    val start: Long,
    val end: Long,
    val title: String,
    val description: String?,
) {
    fun isLive(now: Long) = now in start until end
    /**
     * Empty or inverted windows yield 0; otherwise clamped to 0..1.
     */
    fun progress(now: Long): Float =
        if (end <= start) 0f else ((now - start).toFloat() / (end - start)).coerceIn(0f, 1f)
}
