package com.weldarix.player.domain

/**
 * A movie or episode part-way through with a saved position.
 */
data class ContinueItem(
    val item: VodItem,
    val positionMs: Long,
    val durationMs: Long,
    val subtitle: String?,
) {
    /**
     * Clamped to 0..1, and a duration of zero or less gives 0. E.g. 30000 of 120000 ms gives 0.25.
     */
    val progress: Float get() =
        if (durationMs <= 0) 0f else (positionMs.toFloat() / durationMs).coerceIn(0f, 1f)
}
