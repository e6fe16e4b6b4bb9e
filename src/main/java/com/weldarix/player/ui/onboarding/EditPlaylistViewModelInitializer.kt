package com.weldarix.player.ui.onboarding

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import com.weldarix.player.di.Graph

/**
 * Creates [EditPlaylistViewModel] through [Graph] from the given [CreationExtras].
 *
 * Best-effort SavedStateHandle embedding: pulls it from the extras when
 * possible, falls back to an empty SavedStateHandle when that fails.
 */
object EditPlaylistViewModelInitializer : (CreationExtras) -> ViewModel {
    override fun invoke(extras: CreationExtras): ViewModel {
        // createSavedStateHandle throws when the extras lack the owner entries it needs; any
        // failure becomes null here so creation never fails on it.
        val savedState: SavedStateHandle? = runCatching {
            extras.createSavedStateHandle()
        }.getOrNull()
        // The fallback is a fresh empty handle, so nothing saved is restored in that case.
        return Graph.create(EditPlaylistViewModel::class, savedState ?: SavedStateHandle())
    }
}
