package com.weldarix.player.player

import com.weldarix.player.compat.Context
import com.weldarix.player.data.repository.ChannelRepository
import com.weldarix.player.data.repository.EpgRepository
import com.weldarix.player.data.repository.SettingsRepository
import com.weldarix.player.domain.CatalogProvider
import com.weldarix.player.domain.Channel
import com.weldarix.player.domain.GroupKey
import com.weldarix.player.domain.Program
import com.weldarix.player.ui.player.AspectMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

/**
 * Состояние live-плеера в собственном скоупе, не привязанном к экранам.
 * Управляет текущим каналом, переключением, нумерацией, EPG и таймером
 * авто-освобождения.
 */
class LiveSession(
    private val context: Context,
    private val okHttp: OkHttpClient,
    internal val settings: SettingsRepository,
    private val catalogProvider: CatalogProvider,
    internal val channels: ChannelRepository,
    private val epg: EpgRepository,
    internal val guard: ConnectionGuard,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    internal val _manager = MutableStateFlow<PlayerManager?>(null)
    val manager: StateFlow<PlayerManager?> = _manager.asStateFlow()

    private val _current = MutableStateFlow<Channel?>(null)
    val current: StateFlow<Channel?> = _current.asStateFlow()

    private val _nowNext = MutableStateFlow<List<Program>>(emptyList())
    val nowNext: StateFlow<List<Program>> = _nowNext.asStateFlow()

    private val _aspect = MutableStateFlow(AspectMode.FIT)
    val aspect: StateFlow<AspectMode> = _aspect.asStateFlow()

    private val group = MutableStateFlow<GroupKey>(GroupKey.All)

    /** Current zapping list — based on the channel group, all channels if the group is empty. */
    val zapList: StateFlow<List<Channel>> = catalogProvider.catalog.filterNotNull()
        .combine(group) { cat, g ->
            val list = cat.channelsFor(g)
            if (list.isEmpty()) cat.all else list
        }
        .stateIn(scope, SharingStarted.Eagerly, emptyList())

    /** Последние просмотренные каналы (не более 10). */
    val recents: StateFlow<List<Channel>> = catalogProvider.catalog.filterNotNull()
        .map { it.recents.take(10) }
        .stateIn(scope, SharingStarted.Eagerly, emptyList())

    /** Guard не разрешил подключение к источнику. */
    internal val _declined = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val declined: SharedFlow<Unit> = _declined.asSharedFlow()

    private var previous: Channel? = null
    private var playJob: Job? = null
    private var epgJob: Job? = null
    private var playerVisible = false
    private var previewVisible = false
    private var hideJob: Job? = null

    val isActive: Boolean get() = _current.value != null

    /** Создаёт плеер (однократно per session). */
    internal suspend fun ensureManager(): PlayerManager {
        // After close sets the manager to null, the next call builds a new one with fresh
        // settings.
        _manager.value?.let { return it }
        return PlayerManager(context, okHttp, settings.current()).also { _manager.value = it }
    }

    /** Открыть канал по id из группы from. */
    fun open(channelId: Long, from: GroupKey) {
        group.value = from
        // The same channel with a live player resumes instead of reconnecting.
        if (_current.value?.id == channelId && _manager.value != null) {
            _manager.value?.resume()
            return
        }
        scope.launch {
            val cat = catalogProvider.catalog.filterNotNull().first()
            cat.byId[channelId]?.let { play(it, immediate = true) }
        }
    }

    /** Открыть произвольный URL потока, без debounce. */
    fun playTest(url: String) {
        // A pending channel switch and the channel's EPG loop must not outlive the test stream.
        playJob?.cancel()
        epgJob?.cancel()
        _nowNext.value = emptyList()
        scope.launch {
            _current.value = null   // канал не выбран
            ensureManager().play(url, null, null)
        }
    }

    /** Проиграть канал (с debounce 250 мс для серии смен канала). */
    fun play(channel: Channel, immediate: Boolean = false, from: GroupKey? = null) {
        from?.let { group.value = it }
        val cur = _current.value
        // Re-selecting the current channel is a no-op unless immediate is set, in which case it
        // restarts.
        if (cur?.id == channel.id && !immediate) return
        // Previous changes only on a real switch, so replaying the same channel keeps the
        // last-channel target.
        if (cur != null && cur.id != channel.id) previous = cur
        _current.value = channel
        // Clears the old channel's programs until the first EPG load for the new one.
        _nowNext.value = emptyList()
        playJob?.cancel()
        playJob = scope.launch {
            // Rapid zaps cancel this job during the 250 ms wait, so only the last channel in a
            // series reaches the guard and the player.
            if (!immediate) delay(250)
            // Если плеер уже стримит, guard не спрашиваем.
            val alreadyStreaming = _manager.value?.isStreaming == true
            // The guard is asked only when nothing is streaming yet; switching while playing skips
            // it.
            if (!alreadyStreaming && !guard.allow(channel.streamUrl)) {
                _declined.tryEmit(Unit)
                // Clears the current channel so the declined one is not left showing as active.
                close()   // снимаем состояние недоступного канала
                return@launch
            }
            ensureManager().play(channel.streamUrl, channel.userAgent, channel.referrer)
            channels.markWatched(channel.id)
            settings.setLastChannelId(channel.id)
        }
        epgJob?.cancel()
        epgJob = scope.launch {
            while (true) {
                // An EPG failure shows an empty list. The loop repeats every 60 s until the next
                // play or close cancels it.
                _nowNext.value = runCatching { epg.nowNext(channel) }.getOrDefault(emptyList())
                delay(60_000)
            }
        }
    }

    /** Переключение с циклическим обходом; delta = +1 / -1. */
    fun zap(delta: Int) {
        val list = zapList.value
        if (list.isEmpty()) return
        val cur = _current.value
        val idx = list.indexOfFirst { it.id == cur?.id }
        // If the current channel is not in the list, or nothing is playing, zapping starts at the
        // first entry.
        val next = if (idx < 0) list.first()
        else list[((idx + delta) % list.size + list.size) % list.size]
        play(next)
    }

    fun channelFor(number: Int): Channel? =
        catalogProvider.catalog.value?.byNumber?.get(number)
            ?: zapList.value.getOrNull(number - 1)

    /** Прыжок по номеру. true — канал найден. */
    fun playNumber(number: Int): Boolean {
        val ch = channelFor(number) ?: return false
        play(ch, immediate = true)
        return true
    }

    /** Возврат на предыдущий канал. true — был предыдущий. */
    fun lastChannel(): Boolean {
        val p = previous ?: return false
        play(p, immediate = true)
        return true
    }

    val hasPrevious: Boolean get() = previous != null

    fun setAspect(mode: AspectMode) { _aspect.value = mode }

    fun retry(): Unit? = _manager.value?.retryNow()

    /** The player route was entered; same as [onPlayerShown]. */
    fun onPlayerEntered() = onPlayerShown()

    /** The player route was left; same as [onPlayerHidden]. */
    fun onPlayerExited() = onPlayerHidden()

    fun onPlayerShown() {
        playerVisible = true
        hideJob?.cancel()
    }

    /** Видимость превью; пока оно видно, плеер не освобождается. */
    fun setPreviewVisible(visible: Boolean) {
        previewVisible = visible
        if (visible) hideJob?.cancel()
    }

    /** Плеер скрыт: через 600 мс освобождаем, если ни плеер, ни превью не видны. */
    fun onPlayerHidden() {
        playerVisible = false
        hideJob?.cancel()
        // The 600 ms grace lets the player or preview reappear and cancel the release.
        hideJob = scope.launch {
            delay(600)
            if (!playerVisible && !previewVisible) close()
        }
    }

    /** Приложение ушло в фон — стоп без освобождения плеера. */
    fun onAppStopped(): Unit? = _manager.value?.stop()

    /** Вернулись из фона — возобновить воспроизведение. */
    fun onAppStarted(): Unit? = _manager.value?.resume()

    /** Back from picture-in-picture: resume the stream as [onAppStarted] does. */
    fun restore(): Unit? = onAppStarted()

    /** Полное освобождение плеера и сброс состояния. */
    fun close() {
        playJob?.cancel()
        epgJob?.cancel()
        _manager.value?.release()
        _manager.value = null
        _current.value = null
        _nowNext.value = emptyList()
        // After close, lastChannel returns false until a new switch happens.
        previous = null
    }
}
