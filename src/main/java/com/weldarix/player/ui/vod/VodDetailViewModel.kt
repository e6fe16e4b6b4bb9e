package com.weldarix.player.ui.vod

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.weldarix.player.data.db.WatchProgressEntity
import com.weldarix.player.data.repository.VodRepository
import com.weldarix.player.data.repository.isInProgress
import com.weldarix.player.domain.Episode
import com.weldarix.player.domain.Playable
import com.weldarix.player.domain.SeriesInfo
import com.weldarix.player.domain.VodDetail
import com.weldarix.player.domain.VodItem
import com.weldarix.player.domain.VodKind
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Detail page of one movie or series, named by the `key` route argument: its item, the provider's
 * detail, a series' seasons and episodes, favourite and watch progress. Play actions fill the
 * [VodPlayQueue] the VOD player reads.
 */
class VodDetailViewModel(
    handle: SavedStateHandle,
    private val vod: VodRepository,
    private val queue: VodPlayQueue,
) : ViewModel() {

    private val key: String = handle.get<String>("key").orEmpty()

    private val _item = MutableStateFlow<VodItem?>(null)
    val item: StateFlow<VodItem?> = _item.asStateFlow()

    private val _detail = MutableStateFlow<VodDetail?>(null)
    val detail: StateFlow<VodDetail?> = _detail.asStateFlow()

    private val _series = MutableStateFlow<SeriesInfo?>(null)
    val series: StateFlow<SeriesInfo?> = _series.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    val isFavorite: StateFlow<Boolean> =
        vod.observeIsFavorite(key).stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /** Resume entries of this title (a series: one per episode), by progress key. */
    val progress: StateFlow<Map<String, WatchProgressEntity>> =
        vod.observeProgress(key).stateIn(viewModelScope, SharingStarted.Eagerly, emptyMap())

    /** The season whose episodes are shown; null shows the first season. */
    private val _season = MutableStateFlow<Int?>(null)
    val season: StateFlow<Int?> = _season.asStateFlow()

    init {
        viewModelScope.launch {
            val current = vod.get(key)
            if (current == null) {
                _error.value = "This title is no longer available."
                return@launch
            }
            _item.value = current
            if (current.kind == VodKind.SERIES) {
                runCatching { vod.seriesInfo(current) }
                    .onSuccess { _series.value = it; _detail.value = it.detail }
                    .onFailure { _error.value = it.message ?: "Couldn't load the episodes." }
            } else {
                _detail.value = vod.movieDetail(current)
            }
        }
    }

    fun selectSeason(season: Int) { _season.value = season }

    /** Progress key of an episode of this series. */
    fun episodeKey(episode: Episode): String = "$key:${episode.id}"

    /** Queues the movie; from its saved position unless [fromStart]. */
    fun prepareMovie(fromStart: Boolean) {
        val current = _item.value ?: return
        val url = current.streamUrl ?: return
        // A negative start lets the player use the saved progress.
        queue.set(listOf(Playable(current.key, current.key, current.kind, current.name, null, null, url)), 0, if (fromStart) 0L else -1L)
    }

    fun prepareEpisode(episode: Episode) { playEpisode(episode) }

    /** Queues every episode of the series, starting at [episode]; false while the series is not loaded. */
    fun playEpisode(episode: Episode): Boolean {
        val current = _item.value ?: return false
        val episodes = _series.value?.episodes ?: return false
        val items = episodes.map {
            Playable(episodeKey(it), current.key, current.kind, current.name, episodeLabel(it), it.id, it.streamUrl)
        }
        queue.set(items, episodes.indexOf(episode).coerceAtLeast(0), -1L)
        return true
    }

    /**
     * The episode to continue with: the last one watched while it is in progress (or barely
     * started), the one after it once it was watched or played to its end (null after the last),
     * else the first.
     */
    fun resumeEpisode(series: SeriesInfo): Episode? {
        val watched = progress.value
        val last = series.episodes.indices
            .filter { watched[episodeKey(series.episodes[it])] != null }
            .maxByOrNull { watched.getValue(episodeKey(series.episodes[it])).updatedAt }
            ?: return series.episodes.firstOrNull()
        val p = watched.getValue(episodeKey(series.episodes[last]))
        // One played to its end counts as watched, however short it is.
        val ended = p.durationMs in 1..p.positionMs
        return if (!ended && (p.isInProgress || p.positionMs <= 30_000)) series.episodes[last] else series.episodes.getOrNull(last + 1)
    }

    fun toggleFavorite() {
        viewModelScope.launch { vod.setFavorite(key, !isFavorite.value) }
    }
}
