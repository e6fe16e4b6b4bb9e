package com.weldarix.player.ui.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.weldarix.player.data.repository.EpgRepository
import com.weldarix.player.domain.CatalogProvider
import com.weldarix.player.domain.Channel
import com.weldarix.player.domain.Program
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn

/** Channel search: a debounced query matched against the catalog, plus the current
 *  programmes for showing next to each result. */
class SearchViewModel(
    catalogProvider: CatalogProvider,
    epg: EpgRepository,
) : ViewModel() {

    val query = MutableStateFlow("")

    /**
     * Nothing runs until the catalog is non-null and the query has been unchanged for 150 ms.
     */
    @OptIn(kotlinx.coroutines.FlowPreview::class)
    val results: StateFlow<List<Channel>> =
        combine(catalogProvider.catalog.filterNotNull(), query.debounce(150)) { cat, q ->
            val term = q.trim()
            // A blank or whitespace-only query gives no results, not the whole catalog.
            if (term.isEmpty()) emptyList()
            else {
                // Prefix matches rank ahead of substring matches; the scan stops once
                // 300 prefix matches are found, and the combined list is capped at 300.
                val prefix = ArrayList<Channel>(); val contains = ArrayList<Channel>()
                for (c in cat.all) {
                    when {
                        // A prefix match also contains the term; the first arm wins, so no channel
                        // is listed twice.
                        c.name.startsWith(term, ignoreCase = true) -> prefix += c
                        c.name.contains(term, ignoreCase = true) -> contains += c
                    }
                    // Once reached, prefix alone fills the cap, so all substring matches are
                    // dropped and later channels go unchecked.
                    if (prefix.size >= 300) break
                }
                (prefix + contains).take(300)
            }
        }
            .flowOn(Dispatchers.Default)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Currently airing programmes as provided by the EPG repository. */
    val programs: StateFlow<Map<String, Program>> = epg.observeCurrentPrograms()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyMap())
}
