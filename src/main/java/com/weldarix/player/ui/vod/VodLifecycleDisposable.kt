/*
 * Removes the stored observer from the owner's lifecycle when disposed, so lifecycle events stop
 * arriving once the Compose effect that returned this result ends.
 */
package com.weldarix.player.ui.vod

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class VodLifecycleDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
