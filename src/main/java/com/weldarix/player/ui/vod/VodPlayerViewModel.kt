/*
 * Plays a queue of video items for one screen. On creation it asks the connection guard about the
 * first item's URL, then builds a player, starts the item at the queue's index and saves progress
 * every ten seconds. The UI reads the player, current item and aspect mode from state flows, and
 * progress writes run on appScope rather than viewModelScope.
 */
package com.weldarix.player.ui.vod

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.weldarix.player.compat.Context
import com.weldarix.player.data.repository.SettingsRepository
import com.weldarix.player.data.repository.VodRepository
import com.weldarix.player.data.repository.isInProgress
import com.weldarix.player.domain.Playable
import com.weldarix.player.player.ConnectionGuard
import com.weldarix.player.player.PlayerManager
import com.weldarix.player.ui.player.AspectMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

class VodPlayerViewModel(
    context: Context,
    okHttp: OkHttpClient,
    settings: SettingsRepository,
    private val queue: VodPlayQueue,
    val vod: VodRepository,
    private val appScope: CoroutineScope,
    private val guard: ConnectionGuard,
) : ViewModel() {

    private val _manager = MutableStateFlow<PlayerManager?>(null)
    val manager: StateFlow<PlayerManager?> = _manager.asStateFlow()

    private val _current = MutableStateFlow<Playable?>(null)
    val current: StateFlow<Playable?> = _current.asStateFlow()

    private val _aspect = MutableStateFlow(AspectMode.FIT)
    val aspect: StateFlow<AspectMode> = _aspect.asStateFlow()

    /**
     * Copied once from the queue; next() advances only this copy and the code never writes back to
     * queue.index.
     */
    private var index = queue.index
    val isEmpty get() = queue.items.isEmpty()
    val hasNext get() = index + 1 < queue.items.size
    /**
     * Prefers the next item's subtitle over its title; null when there is no next item or both are
     * null.
     */
    val nextTitle get() = queue.items.getOrNull(index + 1)?.let { listOfNotNull(it.subtitle, it.title).firstOrNull() }

    private val _declined = MutableStateFlow(false)
    val declined: StateFlow<Boolean> = _declined.asStateFlow()

    init {
        viewModelScope.launch {
            if (queue.items.isEmpty()) return@launch
            val first = queue.items.getOrNull(index)
            // ask the connection guard before any playback starts
            if (first != null && !guard.allow(first.url)) { _declined.value = true; return@launch }
            _manager.value = PlayerManager(context, okHttp, settings.current())
            start(index, queue.startMs)
            // Runs until viewModelScope is cancelled when the view model is cleared.
            while (true) { delay(10_000); save() }
        }
    }

    private fun start(i: Int, startMs: Long) {
        val item = queue.items.getOrNull(i) ?: return
        index = i
        _current.value = item
        viewModelScope.launch {
            // A non-negative startMs is used as given, so next() always starts at 0; a negative
            // one resumes stored progress only while it counts as in progress, e.g. -1 with a
            // stored 120000 in progress plays from 120000.
            val pos = if (startMs >= 0) startMs
                      else vod.progress(item.progressKey)?.takeIf { it.isInProgress }?.positionMs ?: 0L
            _manager.value?.play(item.url, null, null, false, pos)
        }
    }

    fun next() { save(); if (hasNext) start(index + 1, 0L) }

    /** End of title: stores the full duration as the watched position. */
    fun finished() {
        val item = _current.value ?: return
        // An unknown or non-positive duration saves nothing.
        val dur = _manager.value?.player?.duration?.takeIf { it > 0 } ?: return
        appScope.launch { vod.saveProgress(item, dur, dur) }
    }

    fun save() {
        val item = _current.value ?: return
        val player = _manager.value?.player ?: return
        val pos = player.currentPosition
        val dur = player.duration.takeIf { it > 0 } ?: 0L
        // Positions under five seconds are skipped, so 4999 ms is not stored; an unknown duration
        // is stored as 0.
        if (pos < 5_000) return
        appScope.launch { vod.saveProgress(item, pos, dur) }
    }

    fun setAspect(mode: AspectMode) { _aspect.value = mode }

    /** Saves progress and stops playback; [onAppStart] resumes. */
    fun onAppStop() { save(); _manager.value?.stop() }
    fun onAppStart() { _manager.value?.resume() }

    /**
     * save() must come before release because it reads the player's position.
     */
    override fun onCleared() { save(); _manager.value?.release(); _manager.value = null }
}
