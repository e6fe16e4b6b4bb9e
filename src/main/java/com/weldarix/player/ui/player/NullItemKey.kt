/*
 * Key function that returns null for every item, whatever it is.
 */
package com.weldarix.player.ui.player

private object NullItemKey : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? {
        return null
    }

}
