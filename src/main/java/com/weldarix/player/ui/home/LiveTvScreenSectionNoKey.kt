/*
 * Returns null for any section item, whatever value it is given.
 */
package com.weldarix.player.ui.home

private object LiveTvScreenSectionNoKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
