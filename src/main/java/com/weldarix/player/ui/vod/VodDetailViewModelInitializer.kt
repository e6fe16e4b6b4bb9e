package com.weldarix.player.ui.vod

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras

import com.weldarix.player.di.Graph

/**
 * Creates [VodDetailViewModel] through [Graph], falling back to an empty
 * [SavedStateHandle] when the extras can't supply one.
 */
object VodDetailViewModelInitializer : (CreationExtras) -> ViewModel {
    /**
     * createSavedStateHandle throws when the extras lack its required owners; the empty fallback
     * then carries no arguments or restored state.
     */
    override fun invoke(extras: CreationExtras): ViewModel =
        Graph.create(
            VodDetailViewModel::class,
            runCatching { extras.createSavedStateHandle() }.getOrElse { SavedStateHandle() },
        )
}
