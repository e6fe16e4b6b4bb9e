/*
 * When the owning effect leaves composition, this marks the session preview as not visible.
 */
package com.weldarix.player.ui.home

import androidx.compose.runtime.DisposableEffectResult

internal class LiveTvScreenPreviewDispose(private val homeVm: HomeViewModel) : DisposableEffectResult {
    override fun dispose() {
        return homeVm.session.setPreviewVisible(false)
    }
}
