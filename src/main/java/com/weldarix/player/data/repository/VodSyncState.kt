/*
 * Holds a snapshot of VOD sync: running flag, current kind, rows saved, last error.
 */
package com.weldarix.player.data.repository

import com.weldarix.player.domain.VodKind

data class VodSyncState(
    val running: Boolean = false,
    val kind: VodKind? = null,
    val count: Int = 0,
    val error: String? = null,
)
