package com.weldarix.player.compat

/** Shim for the generated BuildConfig. */
object BuildConfig {
    const val VERSION_NAME = "1.0.0"
    /**
     * Fixed values here; nothing generates them at build time.
     */
    const val PHONE_APP = false
}
