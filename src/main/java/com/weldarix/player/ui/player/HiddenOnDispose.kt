/*
 * Disposable-effect result that calls onHidden on the view model when the effect is disposed.
 */
package com.weldarix.player.ui.player

import androidx.compose.runtime.DisposableEffectResult

class HiddenOnDispose(private val viewModel: PlayerViewModel) : DisposableEffectResult {
    override fun dispose() {
        viewModel.onHidden()
    }
}
