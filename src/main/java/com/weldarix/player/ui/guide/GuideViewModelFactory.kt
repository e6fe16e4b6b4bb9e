/*
 * Builds GuideViewModel through Graph from the creation extras, passing a SavedStateHandle made
 * from them. If building that handle throws, an empty handle is used instead.
 */
package com.weldarix.player.ui.guide

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import com.weldarix.player.di.Graph

private object GuideViewModelFactory : (CreationExtras) -> ViewModel {
    override fun invoke(extras: CreationExtras) =
        Graph.create(
            GuideViewModel::class,
            runCatching { extras.createSavedStateHandle() }
                .getOrElse { SavedStateHandle() },
        )
}
