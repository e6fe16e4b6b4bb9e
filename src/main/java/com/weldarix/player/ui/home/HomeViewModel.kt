/*
 * Holds home-screen state: the shared channel catalog, the selected group and section, and each
 * channel's current programme. Favorite, hide and reorder actions are launched in viewModelScope
 * and passed to the repositories. Settings are collected eagerly so tryUnlock can read the stored
 * PIN without suspending.
 */
package com.weldarix.player.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.weldarix.player.data.repository.AppSettings
import com.weldarix.player.data.repository.ChannelRepository
import com.weldarix.player.data.repository.EpgRepository
import com.weldarix.player.data.repository.SettingsRepository
import com.weldarix.player.domain.CatalogProvider
import com.weldarix.player.domain.Channel
import com.weldarix.player.domain.ChannelCatalog
import com.weldarix.player.domain.GroupKey
import com.weldarix.player.domain.ParentalLock
import com.weldarix.player.domain.Program
import com.weldarix.player.player.LiveSession
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Channels / guide state and channel management.
 */
class HomeViewModel(
    catalogProvider: CatalogProvider,
    epg: EpgRepository,
    private val channels: ChannelRepository,
    private val settings: SettingsRepository,
    private val parentalLock: ParentalLock,
    /** Playback session. */
    val session: LiveSession,
) : ViewModel() {
    val catalog: StateFlow<ChannelCatalog?> = catalogProvider.catalog
    val selectedGroup = MutableStateFlow<GroupKey>(GroupKey.All)
    val section = MutableStateFlow(Section.HOME)

    /** Current EPG programme per channel id. */
    val currentPrograms: StateFlow<Map<String, Program>> = epg.observeCurrentPrograms()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    /**
     * Eagerly starts collecting at construction. Until the first emission, the value is a default
     * AppSettings().
     */
    private val settingsState = settings.settings.stateIn(
        viewModelScope, SharingStarted.Eagerly, AppSettings(),
    )

    /**
     * The new value is the inverse of the flag on the passed Channel object; storage is not
     * re-read.
     */
    fun toggleFavorite(channel: Channel) = viewModelScope.launch {
        channels.setFavorite(channel.id, !channel.isFavorite)
    }

    fun hideChannel(channel: Channel) = viewModelScope.launch {
        channels.setHidden(channel.id, true)
    }

    fun hideGroup(group: String) = viewModelScope.launch {
        settings.hideGroup(group)
    }

    /** Move a channel up/down within favorites by [delta] positions. */
    fun moveFavorite(channel: Channel, delta: Int) = viewModelScope.launch {
        // Does nothing until the catalog has emitted a non-null value.
        val favorites = catalog.value?.favorites ?: return@launch
        val ids = favorites.map { it.id }.toMutableList()
        val index = ids.indexOf(channel.id)
        if (index < 0) return@launch
        // Clamping keeps the move inside the list. With 3 favorites, index 1 and delta +5 give
        // target 2; index 0 and delta -1 give target 0, which returns early.
        val target = (index + delta).coerceIn(0, ids.lastIndex)
        if (index == target) return@launch
        // Removing first and then inserting at target turns [a,b,c] with a moved by +1 into
        // [b,a,c].
        ids.add(target, ids.removeAt(index))
        channels.reorderFavorites(ids)
    }

    fun tryUnlock(pin: String): Boolean {
        val ok = ParentalLock.matches(settingsState.value.pin, pin)
        // The lock is released only on a PIN match; the result is returned to the caller.
        if (ok) parentalLock.unlock()
        return ok
    }
}
