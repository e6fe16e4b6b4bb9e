/*
 * Open callback bound to one ContinueItem that passes its VodItem to onOpenVod.
 */
package com.weldarix.player.ui.home

import com.weldarix.player.domain.ContinueItem
import com.weldarix.player.domain.VodItem

internal class ContinueOpenAction(private val onOpenVod: (VodItem) -> Unit, private val c: ContinueItem) : () -> Unit {
    override fun invoke() = onOpenVod(c.item)
}
