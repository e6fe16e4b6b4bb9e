/*
 * Hands VodBrowserViewModel instances to the lifecycle ViewModel machinery, building each one
 * through Graph with a SavedStateHandle.
 */
package com.weldarix.player.ui.vod

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import com.weldarix.player.di.Graph
import kotlin.reflect.KClass

private object VodBrowserHiltFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras): T {
        // If the extras cannot produce a saved-state handle, the failure is swallowed and an empty
        // handle is used, so nothing is restored.
        val handle = runCatching { extras.createSavedStateHandle() }.getOrElse { SavedStateHandle() }
        // The instance is always a VodBrowserViewModel, cast unchecked to T.
        return Graph.create(VodBrowserViewModel::class, handle) as T
    }
}
