/*
 * Names the three kinds of source a playlist row can hold.
 */
package com.weldarix.player.data.db

enum class PlaylistType { M3U_URL, M3U_FILE, XTREAM }
