package com.weldarix.player.ui.vod

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras

import com.weldarix.player.di.Graph

/** Builds [VodPlayerViewModel] with a [SavedStateHandle] from the creation extras, or an empty one. */
object VodPlayerViewModelFactory : (CreationExtras) -> ViewModel {
    override fun invoke(extras: CreationExtras): ViewModel {
        // createSavedStateHandle throws when the extras lack the saved-state owner entries, so an
        // empty handle keeps creation from failing.
        val handle = runCatching { extras.createSavedStateHandle() }
            .getOrElse { SavedStateHandle() }
        return Graph.create(VodPlayerViewModel::class, handle)
    }
}
