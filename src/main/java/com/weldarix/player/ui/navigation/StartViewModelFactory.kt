/*
 * Builds the start view model through Graph with a saved state handle from the extras. If the
 * extras can't supply one, a fresh empty handle is used.
 */
package com.weldarix.player.ui.navigation

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras

import com.weldarix.player.di.Graph

private val StartViewModelFactory: (CreationExtras) -> ViewModel = {
    val handle = runCatching { it.createSavedStateHandle() }
        .getOrElse { SavedStateHandle() }
    Graph.create(StartViewModel::class, handle)
}
