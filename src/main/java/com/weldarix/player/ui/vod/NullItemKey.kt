/*
 * Ignores its argument and always returns null as the key.
 */
package com.weldarix.player.ui.vod

@Suppress("FunctionName")
private fun NullItemKey(it: Any?): Any? = null
