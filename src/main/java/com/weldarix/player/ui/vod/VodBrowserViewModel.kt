/*
 * Drives a video-on-demand browse screen for one kind. It shows a category list, with continue,
 * favorites and recent ahead of the provider's categories, and a grid of entries for the selected
 * category or for a search query. After bind, repository version changes and parental-lock changes
 * reload both the categories and the grid. Favorites and continue streams refresh the counts, and
 * reload the grid only while their own entry is selected. The grid is written only by load, which
 * cancels any earlier load so that only the newest request fills it.
 */
package com.weldarix.player.ui.vod

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.weldarix.player.data.repository.VodRepository
import com.weldarix.player.data.repository.VodSyncState
import com.weldarix.player.domain.AdultFilter
import com.weldarix.player.domain.ContinueItem
import com.weldarix.player.domain.ParentalLock
import com.weldarix.player.domain.VodItem
import com.weldarix.player.domain.VodKind

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop

class VodBrowserViewModel(
    private val vod: VodRepository,
    private val parentalLock: ParentalLock,
) : ViewModel() {

    /**
     * Set only by bind; load and reloadCategories read it, so select and setQuery must not be
     * called before bind.
     */
    lateinit var kind: VodKind
        private set
    /**
     * Makes bind run once; later calls are ignored, even with a different kind.
     */
    private var bound = false

    private val _categories = MutableStateFlow<List<VodCategory>>(emptyList())
    internal val categories: StateFlow<List<VodCategory>> = _categories.asStateFlow()

    /**
     * The ids RECENT, CONTINUE and FAVORITES are special; any other id is passed to the repository
     * as a provider category name.
     */
    private val _selected = MutableStateFlow("RECENT")
    val selected: StateFlow<String> = _selected.asStateFlow()

    private val _entries = MutableStateFlow<List<GridEntry>>(emptyList())
    val entries: StateFlow<List<GridEntry>> = _entries.asStateFlow()

    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _query = MutableStateFlow<String?>(null)
    val query: StateFlow<String?> = _query.asStateFlow()

    /**
     * Stays -1 until the first category load, then holds the sum of provider counts with null
     * counted as zero, e.g. 10, null and 5 give 15.
     */
    private val _total = MutableStateFlow(-1)
    val total: StateFlow<Int> = _total.asStateFlow()

    val sync: StateFlow<VodSyncState> = vod.sync

    private var favorites: List<VodItem> = emptyList()
    private var continues: List<ContinueItem> = emptyList()
    private var loadJob: Job? = null
    private var providerCategories: List<VodCategory> = emptyList()

    fun bind(k: VodKind) {
        if (bound) return
        bound = true
        kind = k

        vod.syncInBackground()
        viewModelScope.launch {
            reloadCategories()
            load()
        }
        viewModelScope.launch {
            // drop(1) skips the first emitted value, since the launch above already does the
            // initial reload.
            vod.version.drop(1).collect {
                reloadCategories()
                load()
            }
        }
        viewModelScope.launch {
            // adultHidden is a StateFlow, so its current value is replayed on collect; dropping it
            // avoids a reload when nothing has changed.
            parentalLock.adultHidden.drop(1).collect {
                reloadCategories()
                load()
            }
        }
        viewModelScope.launch {
            vod.observeFavorites(k).collect {
                favorites = it
                updateCounts()
                if (_selected.value == "FAVORITES") load()
            }
        }
        viewModelScope.launch {
            vod.observeContinue(k).collect { list ->
                // Adult titles are always left out of continue watching
                continues = list.filterNot { AdultFilter.isAdult(it.item) }
                updateCounts()
                if (_selected.value == "CONTINUE") load()
            }
        }
    }

    private suspend fun reloadCategories() {
        // Adult provider categories are dropped while adult content is hidden
        val rows = vod.categories(kind)
        // A provider row's category name serves as both its id and its label.
        providerCategories = rows
            .filterNot { hideAdult && AdultFilter.isAdultGroup(it.category) }
            .map { row ->
                VodCategory(id = row.category, label = row.category, count = row.count)
            }
        _total.value = providerCategories.sumOf { it.count ?: 0 }
        updateCounts()
    }

    /**
     * Read fresh on each use, so every filter follows the lock's current state.
     */
    private val hideAdult: Boolean
        get() = parentalLock.adultHidden.value

    private fun allowed(list: List<VodItem>): List<VodItem> =
        if (hideAdult) list.filterNot { AdultFilter.isAdult(it) } else list

    private fun updateCounts() {
        // Rebuilt in full on each call; RECENT carries no count.
        _categories.value = listOf(
            VodCategory("CONTINUE", Special.CONTINUE.label, continues.size, Special.CONTINUE),
            VodCategory("FAVORITES", Special.FAVORITES.label, allowed(favorites).size, Special.FAVORITES),
            VodCategory("RECENT", Special.RECENT.label, null, Special.RECENT),
        ) + providerCategories
    }

    fun select(id: String) {
        // Reselecting the current id is a no-op unless a query is active, in which case the query
        // is cleared and the grid reloads.
        if (_selected.value == id && _query.value == null) return
        _selected.value = id
        _query.value = null
        load()
    }

    fun setQuery(q: String?) {
        _query.value = q
        load()
    }

    fun refresh() {
        vod.syncInBackground(true)
    }

    fun toggleFavorite(item: VodItem) = viewModelScope.launch {
        // Adds the item when the last collected favorites list lacks its key, and removes it
        // otherwise.
        vod.setFavorite(item.key, favorites.none { it.key == item.key })
    }

    fun isFavorite(item: VodItem): Boolean = favorites.any { it.key == item.key }

    fun removeContinue(item: VodItem) {
        viewModelScope.launch {
            vod.clearProgress(item.key)
        }
    }

    private fun load() {
        // Without this cancel, a slower earlier load could overwrite newer results.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val q = _query.value
            if (q != null) {
                if (q.isBlank()) {
                    _entries.value = emptyList()
                    // A cancelled load may have left the indicator on.
                    _loading.value = false
                    return@launch
                }
                // This wait debounces typing, since each setQuery cancels the pending job here;
                // only a query left unchanged for 300 ms triggers a search.
                delay(300)
                _loading.value = true
                _entries.value = allowed(vod.search(kind, q)).map { GridEntry(it) }
            } else {
                _loading.value = true
                _entries.value = when (val id = _selected.value) {
                    "RECENT" -> allowed(vod.recentlyAdded(kind)).map { GridEntry(it) }
                    "CONTINUE" -> continues.map { GridEntry(it.item, it.progress, it.subtitle) }
                    "FAVORITES" -> allowed(favorites).map { GridEntry(it) }
                    else -> allowed(vod.inCategory(kind, id)).map { GridEntry(it) }
                }
            }
            // Reached only when the job was not cancelled, so a cancelled load leaves the
            // indicator on until a later load clears it.
            _loading.value = false
        }
    }
}
