/*
 * Picks a per-user OpenTV data directory by OS name, with a cache subdirectory inside it; each
 * directory is created lazily on first access.
 */
package com.weldarix.player.compat

import java.io.File

/** Platform data/cache directories (the desktop equivalent of Context.filesDir/cacheDir). */
object AppDirs {
    val data: File by lazy {
        val os = System.getProperty("os.name").lowercase()
        val home = System.getProperty("user.home")
        // Environment variables take precedence when set; otherwise a path under user.home is
        // used.
        val base = when {
            "win" in os -> System.getenv("APPDATA")?.let(::File) ?: File(home, "AppData/Roaming")
            "mac" in os -> File(home, "Library/Application Support")
            else -> System.getenv("XDG_DATA_HOME")?.let(::File) ?: File(home, ".local/share")
        }
        File(base, "OpenTV").apply { mkdirs() }
    }

    val cache: File by lazy { File(data, "cache").apply { mkdirs() } }
}
