package com.weldarix.player.ui.home

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import com.weldarix.player.di.Graph
import com.weldarix.player.ui.guide.GuideViewModel

// Falls back to an empty handle when the extras cannot provide one.
internal val guideViewModelFactory: (CreationExtras) -> ViewModel = { extras ->
    val handle = runCatching { extras.createSavedStateHandle() }.getOrElse { SavedStateHandle() }
    Graph.create(GuideViewModel::class, handle)
}
