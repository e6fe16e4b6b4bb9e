package com.weldarix.player.ui.guide

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.weldarix.player.data.repository.EpgRepository
import com.weldarix.player.domain.CatalogProvider
import com.weldarix.player.domain.Channel
import com.weldarix.player.domain.ChannelCatalog
import com.weldarix.player.domain.GroupKey
import com.weldarix.player.domain.Program
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Feeds the programme guide: which [GroupKey] is selected, and a cache of EPG
 * programmes keyed by channel id so only the channels actually on screen cost a query.
 */
class GuideViewModel(
    catalogProvider: CatalogProvider,
    private val epg: EpgRepository,
) : ViewModel() {

    val catalog: StateFlow<ChannelCatalog?> = catalogProvider.catalog

    /** The group currently being browsed. Defaults to [GroupKey.All]. */
    val group = MutableStateFlow<GroupKey>(GroupKey.All)

    /** Anchor time: 2 hours of history, passed through [alignDown]. */
    val origin: Long = alignDown(System.currentTimeMillis() - EpgRepository.KEEP_PAST_MS)

    /** 3 days ahead of now. */
    val end: Long = System.currentTimeMillis() + EpgRepository.KEEP_FUTURE_MS

    private val _programs = MutableStateFlow<Map<Long, List<Program>>>(emptyMap())
    val programs: StateFlow<Map<Long, List<Program>>> = _programs.asStateFlow()

    /** Channel ids we have already asked for, so repeated calls never re-query. */
    private val requested = HashSet<Long>()

    /** Load programmes for any of [channels] not yet fetched. Cheap to call repeatedly. */
    fun ensureLoaded(channels: List<Channel>) {
        // requested.add returns false for ids already seen, so this skips them and marks new ones
        // before any fetch. A channel listed twice is asked for once. One with a null epgId is
        // never marked.
        val missing = channels.filter { it.epgId != null && requested.add(it.id) }
        if (missing.isEmpty()) return
        viewModelScope.launch {
            // Any failure yields an empty map and takes these ids out of requested, so a later
            // call asks for them again.
            val loaded = runCatching { epg.programsFor(missing, origin, end) }
                .onFailure { requested.removeAll(missing.mapTo(HashSet()) { it.id }) }
                .getOrDefault(emptyMap())
            // Merges atomically into the current map. For an id in both maps, the entry from
            // loaded wins.
            _programs.update { it + loaded }
        }
    }
}
