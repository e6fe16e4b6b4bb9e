package com.weldarix.player.data.repository

import com.weldarix.player.domain.Appearance
import com.weldarix.player.domain.ContentLanguage

/**
 * All user-tunable settings in one immutable snapshot.
 */
data class AppSettings(
    // EPG / time-shift
    val epgRefreshHours: Int = 12,
    val timeShiftHours: Int = 0,
    // Player
    val bufferProfile: BufferProfile = BufferProfile.NORMAL,
    val decoder: DecoderPreference = DecoderPreference.HARDWARE,
    val customUserAgent: String = "", // blank => app default
    val openLastChannelOnStart: Boolean = false,
    val lastChannelId: Long = -1L,
    // Parental controls (simple PIN)
    val pin: String = "",
    val lockedGroups: Set<String> = emptySet(),
    // Groups hidden from browsing.
    val hiddenGroups: Set<String> = emptySet(),
    // Content language profile
    val contentLanguage: ContentLanguage = ContentLanguage.ENGLISH_INDIAN_PLATFORMS,
    // Theme options
    val appearance: Appearance = Appearance(),
) {
    /**
     * A blank or whitespace-only custom agent falls back to DEFAULT_USER_AGENT.
     */
    val userAgentOrDefault: String
        get() = customUserAgent.ifBlank { DEFAULT_USER_AGENT }

    companion object {
        const val DEFAULT_USER_AGENT = "OpenTVPlayer/1.0 (Linux; Android) ExoPlayer"
        /**
         * Choices for epgRefreshHours, in hours; the default of 12 is one of them.
         */
        val EPG_INTERVALS = listOf(6, 12, 24, 48)
    }
}
