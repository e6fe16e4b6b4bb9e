package com.weldarix.player.compat

import java.io.File
import java.io.FileInputStream
import java.io.InputStream

/** Shim: ContentResolver — reads inputs that resolve to existing local files. */
object ContentResolver {
    fun openInputStream(uri: Uri): InputStream? {
        val file = uri.toFile()
        // Null when the URI maps to no local file or the file is absent. The caller closes the
        // stream.
        return if (file != null && file.exists()) FileInputStream(file) else null
    }
}
