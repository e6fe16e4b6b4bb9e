package com.weldarix.player.data.repository

/**
 * One Xtream account's `user_info`: its status text, expiry and connection counts.
 * [expiryEpochMs] is null when the account has no expiry; the counts are null when not reported.
 */
data class AccountStatus(
    val playlistName: String,
    val status: String,
    val expiryEpochMs: Long?,
    val activeConnections: Int?,
    val maxConnections: Int?,
) {
    /** Status "Active" and not past its expiry. */
    val isActive: Boolean
        get() = status.equals("Active", ignoreCase = true) &&
            (expiryEpochMs == null || expiryEpochMs > System.currentTimeMillis())
}
