package com.weldarix.player.ui.settings

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import com.weldarix.player.di.Graph

// Builds the SettingsViewModel from the graph, falling back to an empty SavedStateHandle
// when the extras cannot provide one.
internal val SettingsViewModelCreator: (CreationExtras) -> ViewModel = {
    Graph.create(SettingsViewModel::class, runCatching {
        // Any exception from this call, not only missing extras, selects the fallback.
        it.createSavedStateHandle()
    }.getOrElse {
        // This fresh handle carries no restored state.
        SavedStateHandle()
    })
}
