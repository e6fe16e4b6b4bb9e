/*
 * A function that ignores its argument and always returns null.
 */
package com.weldarix.player.ui.guide

private object GuideScreenNullKey : (Any?) -> Void? {
    override fun invoke(it: Any?): Void? = null
}
