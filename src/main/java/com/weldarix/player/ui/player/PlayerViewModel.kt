/*
 * Exposes a LiveSession's playback state as flows and forwards every player command to that
 * session. On creation it reads saved-state arguments. A "url" starts a test stream; otherwise
 * "channelId" and "group" open the session at that channel within that group. Apart from testUrl,
 * the view model holds no state of its own.
 */
package com.weldarix.player.ui.player

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.weldarix.player.domain.Channel
import com.weldarix.player.domain.GroupKey
import com.weldarix.player.domain.Program
import com.weldarix.player.player.LiveSession
import com.weldarix.player.player.PlayerManager
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Plays from a [LiveSession], which carries the channel list plus zapping state.
 * A `url` [savedState] argument plays directly instead.
 */
class PlayerViewModel(savedState: SavedStateHandle, private val session: LiveSession) : ViewModel() {

    val testUrl: String? = savedState["url"]

    val manager: StateFlow<PlayerManager?> = session.manager
    val current: StateFlow<Channel?> = session.current
    val nowNext: StateFlow<List<Program>> = session.nowNext
    val aspect: StateFlow<AspectMode> = session.aspect
    val zapList: StateFlow<List<Channel>> = session.zapList
    val recents: StateFlow<List<Channel>> = session.recents
    val declined: SharedFlow<Unit> = session.declined

    init {
        if (testUrl != null) session.playTest(testUrl) else {
            // A missing channelId becomes -1L, which is passed to session.open unchanged.
            val channelId: Long = savedState["channelId"] ?: -1L
            val route: String? = savedState["group"]
            // GroupKey.fromRoute is called even when the group argument is absent and route is
            // null.
            session.open(channelId, GroupKey.fromRoute(route))
        }
    }

    fun play(channel: Channel, immediate: Boolean = false) = session.play(channel, immediate)
    val hasPrevious: Boolean get() = session.hasPrevious
    fun zap(delta: Int) = session.zap(delta)
    fun playNumber(number: Int): Boolean = session.playNumber(number)
    fun channelForNumber(number: Int): Channel? = session.channelFor(number)

    /** Tells the session whether the player is on screen. */
    fun onShown() = session.onPlayerShown()
    /**
     * Counterpart of onShown; HiddenOnDispose calls this when its effect is disposed.
     */
    fun onHidden() = session.onPlayerHidden()

    /** Zaps back to the previously watched channel. */
    fun lastChannel(): Boolean = session.lastChannel()
    fun setAspect(mode: AspectMode) = session.setAspect(mode)
    fun retry() = session.retry()

    override fun onCleared() {
        // Only a test-url session is closed here; a session opened by channel id is left open when
        // the view model is cleared.
        if (testUrl != null) session.close()
    }
}
