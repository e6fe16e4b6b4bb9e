package com.weldarix.player.compat

import java.io.File

/** Shim: the subset of android.content.Context the copied desktop code uses. */
class Context {
    /**
     * Every Context shares the same directories through AppDirs.
     */
    val cacheDir: File get() = AppDirs.cache
    val filesDir: File get() = AppDirs.data
    val contentResolver: ContentResolver = ContentResolver
}
