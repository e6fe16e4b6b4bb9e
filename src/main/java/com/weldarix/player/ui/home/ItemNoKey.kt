/*
 * Key function that returns null for any argument it receives.
 */
package com.weldarix.player.ui.home

object ItemNoKey : (Any?) -> Nothing? { override fun invoke(it: Any?): Nothing? = null }
