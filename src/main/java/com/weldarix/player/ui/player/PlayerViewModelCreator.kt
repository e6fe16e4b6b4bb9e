/*
 * Factory function that builds a PlayerViewModel through Graph, handing it a SavedStateHandle
 * derived from the creation extras.
 */
package com.weldarix.player.ui.player

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import com.weldarix.player.di.Graph

object PlayerViewModelCreator : (CreationExtras) -> ViewModel {
    override fun invoke(extras: CreationExtras): ViewModel {
        // If the extras cannot yield a handle, an empty one is used, so the view model sees no url
        // and opens channel -1 with a null group route.
        val savedStateHandle = runCatching {
            extras.createSavedStateHandle()
        }.getOrElse { SavedStateHandle() }
        return Graph.create(PlayerViewModel::class, savedStateHandle)
    }
}
