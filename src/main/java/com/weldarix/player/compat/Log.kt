/*
 * Routes Android-style log calls to the console: d and i to stdout, w and e to stderr; v is
 * dropped.
 */
package com.weldarix.player.compat

/** Shim: android.util.Log → stdout/stderr. */
object Log {
    fun v(tag: String, msg: String) {}
    fun d(tag: String, msg: String) = println("D/$tag: $msg")
    fun i(tag: String, msg: String) = println("I/$tag: $msg")
    /**
     * A throwable adds only its toString, not its stack trace.
     */
    fun w(tag: String, msg: String, t: Throwable? = null) =
        System.err.println("W/$tag: $msg" + (t?.let { " ($it)" } ?: ""))
    fun e(tag: String, msg: String, t: Throwable? = null) =
        System.err.println("E/$tag: $msg" + (t?.let { " ($it)" } ?: ""))
}
