/*
 * Returns null for any input, whatever value it is given.
 */
package com.weldarix.player.ui.home

internal object LiveTvScreenGroupNoKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
