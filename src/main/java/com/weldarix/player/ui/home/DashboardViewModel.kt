/*
 * Builds the home screen's state from the catalog, EPG, VOD, account, reminder and channel
 * repositories, and exposes each piece as a StateFlow for the UI to collect. Most lists are
 * derived with stateIn and stop upstream work five seconds after the last subscriber leaves. The
 * VOD shelves and the sports schedule are instead pushed into mutable flows by coroutines started
 * in init. The shelves reload at start and on every emission of the VOD version flow, and the
 * schedule is rebuilt from the newest catalog every five minutes. Adult items are dropped from all
 * the VOD and sports lists.
 */
package com.weldarix.player.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.weldarix.player.data.repository.AccountStatusRepository
import com.weldarix.player.data.repository.ChannelRepository
import com.weldarix.player.data.repository.EpgRepository
import com.weldarix.player.data.repository.Reminder
import com.weldarix.player.data.repository.ReminderRepository
import com.weldarix.player.data.repository.VodRepository
import com.weldarix.player.domain.AdultFilter
import com.weldarix.player.domain.CatalogProvider
import com.weldarix.player.domain.Channel
import com.weldarix.player.domain.ChannelCatalog
import com.weldarix.player.domain.ContinueItem
import com.weldarix.player.domain.MySports
import com.weldarix.player.domain.VodItem
import com.weldarix.player.domain.VodKind
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.text.Regex
import kotlin.text.RegexOption

/** Home / dashboard: live sports, latest releases, continue watching, recents, account status. */
class DashboardViewModel(
    catalogProvider: CatalogProvider,
    private val epg: EpgRepository,
    private val vod: VodRepository,
    private val accounts: AccountStatusRepository,
    private val reminders: ReminderRepository,
    private val channels: ChannelRepository,
) : ViewModel() {

    val catalog = catalogProvider.catalog
    val account = accounts.status
    /**
     * Holds the current programme per channel, keyed the way EpgRepository.key(playlistId, epgId)
     * builds it, and stays an empty map until the repository emits.
     */
    val programs = epg.observeCurrentPrograms().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyMap())

    /**
     * Only reload writes this, so it holds the default DashboardShelves() until the first reload
     * finishes.
     */
    private val _shelves = MutableStateFlow(DashboardShelves())
    val shelves: StateFlow<DashboardShelves> = _shelves.asStateFlow()

    /**
     * Movies come before series in the concatenated list, and combine emits nothing until both
     * sources have emitted once.
     */
    val continueWatching: StateFlow<List<ContinueItem>> =
        combine(vod.observeContinue(VodKind.MOVIE), vod.observeContinue(VodKind.SERIES)) { m, s ->
            (m + s).filterNot { AdultFilter.isAdult(it.item) }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val recentlyViewed: StateFlow<List<VodItem>> = vod.observeRecentlyViewed()
        .map { it.filterNot(AdultFilter::isAdult) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Favorites are merged the same way as continueWatching: movies first, then series, then adult
     * items removed.
     */
    val myList: StateFlow<List<VodItem>> =
        combine(vod.observeFavorites(VodKind.MOVIE), vod.observeFavorites(VodKind.SERIES)) { m, s ->
            (m + s).filterNot(AdultFilter::isAdult)
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Live sports on now, limited to the user's sports. */
    val liveSport: StateFlow<List<LiveNow>> =
        combine(catalog, programs) { cat, progs ->
            cat?.all.orEmpty().mapNotNull { ch ->
                if (!SPORT.containsMatchIn(ch.group) && !SPORT.containsMatchIn(ch.name)) return@mapNotNull null
                if (AdultFilter.isAdult(ch)) return@mapNotNull null // never surface adult live as "sport"
                // A channel with no EPG id, or with no current programme under its key, is left
                // out.
                val p = ch.epgId?.let { progs[EpgRepository.key(ch.playlistId, it)] } ?: return@mapNotNull null
                if (!MySports.isMine(p.title, ch.name)) return@mapNotNull null // user's sports only
                LiveNow(ch, p)
            }.let {
                // The programme title acts as the key and languageScore as the rank passed to
                // MySports.pickEnglish. The result is then capped at 24, and the whole mapping
                // runs on Dispatchers.Default.
                MySports.pickEnglish(it, { l -> l.program.title },
                    { l -> MySports.languageScore(l.program.title, l.channel.name, l.channel.group) })
            }.take(24)
        }.flowOn(Dispatchers.Default)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Schedule of the user's sports for the next 24 hours. */
    private val _sportsToday = MutableStateFlow<List<SportEvent>>(emptyList())
    val sportsToday: StateFlow<List<SportEvent>> = _sportsToday.asStateFlow()

    /**
     * Starts as an empty set, so no reminder shows as set until the repository emits.
     */
    val reminderKeys = reminders.keys.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptySet())

    init {
        // Sports is best-effort: any failure degrades to an empty shelf
        // instead of taking the whole ViewModel down with it.
        viewModelScope.launch {
            // Null catalogs are skipped. collectLatest cancels the running refresh loop when a new
            // catalog arrives, so only the newest catalog is polled.
            catalog.filterNotNull().collectLatest { cat ->
                while (true) {
                    // A failed load writes an empty list, which replaces any schedule shown
                    // before. The delay below is 300,000 ms, or five minutes.
                    _sportsToday.value = runCatching { loadSportsToday(cat) }.getOrDefault(emptyList())
                    delay(300_000)
                }
            }
        }
        // These launches run concurrently, so the account refresh and the first shelf load finish
        // in no fixed order.
        viewModelScope.launch { accounts.refresh() }
        viewModelScope.launch { reload() }
        // Reload the shelves whenever the VOD data version changes.
        viewModelScope.launch { vod.version.collect { reload() } }
    }

    /**
     * Retries only the account status, not the shelves, and returns the launched Job.
     */
    fun retry() = viewModelScope.launch { accounts.refresh() }

    fun removeWatched(item: VodItem) {
        // Clears progress by the item's key. The call runs in viewModelScope, so it is cancelled
        // if the ViewModel is cleared first.
        viewModelScope.launch { vod.clearProgress(item.key) }
    }

    /** The image a recent-channel tile loads for [c]: its logo URL. */
    fun logoKey(c: Channel): String? = c.logoUrl

    fun removeRecentChannel(c: Channel) {
        // Removes the channel from recents by its id, not by the Channel object.
        viewModelScope.launch { channels.removeRecent(c.id) }
    }

    /** Toggle a match reminder and pass the repository's result to [onDone]. */
    fun toggleReminder(e: SportEvent, onDone: (Boolean) -> Unit) = viewModelScope.launch {
        // onDone runs inside the viewModelScope coroutine once toggle returns. The reminder copies
        // the channel id and name and the programme's title, start and end.
        onDone(
            reminders.toggle(
                Reminder(e.channel.id, e.channel.name, e.program.title, e.program.start, e.program.end),
            ),
        )
    }

    /** Pull the next day's programmes for every sports channel and keep only the user's sides. */
    private suspend fun loadSportsToday(cat: ChannelCatalog): List<SportEvent> = withContext(Dispatchers.Default) {
        val now = System.currentTimeMillis()
        // The window runs from now to now + DAY_MS, which is the next 24 hours.
        val until = now + DAY_MS
        val sportChannels = cat.all.filter {
            it.epgId != null && (SPORT.containsMatchIn(it.group) || SPORT.containsMatchIn(it.name)) && !AdultFilter.isAdult(it)
        }
        // Returns early so programsFor is never called with an empty channel list.
        if (sportChannels.isEmpty()) return@withContext emptyList()
        val byChannel = epg.programsFor(sportChannels, now, until)
        // A programme is kept if it overlaps the window. For example, a match that began an hour
        // ago and ends in 30 minutes passes, because end > now.
        val events = sportChannels.flatMap { ch ->
            byChannel[ch.id].orEmpty().filter { it.end > now && it.start < until && MySports.isMine(it.title, ch.name) }
                .map { SportEvent(ch, it) }
        }.sortedBy { it.program.start }
        // Title plus start time forms the key, so the same fixture at two times is treated as two
        // entries. The list is sorted by start before this call and capped at 40 after it.
        MySports.pickEnglish(events, { it.program.title + " " + it.program.start }, { MySports.languageScore(it.program.title, it.channel.name, it.channel.group) })
            .take(40)
    }

    /**
     * The six queries run one after another. Each one asks for 60 items so that up to 40 adult
     * items can be removed before the cap of 20 shortens a shelf.
     */
    private suspend fun reload() {
        // Every shelf is adult-filtered, then capped at 20 items.
        _shelves.value = DashboardShelves(
            latestMovies = safe(vod.latestReleases(VodKind.MOVIE, limit = 60)).take(20),
            latestSeries = safe(vod.latestReleases(VodKind.SERIES, limit = 60)).take(20),
            newMovies = safe(vod.recentlyAdded(VodKind.MOVIE, limit = 60)).take(20),
            newSeries = safe(vod.recentlyAdded(VodKind.SERIES, limit = 60)).take(20),
            topMovies = safe(vod.topRated(VodKind.MOVIE, limit = 60)).take(20),
            topSeries = safe(vod.topRated(VodKind.SERIES, limit = 60)).take(20),
        )
    }

    private fun safe(list: List<VodItem>) = list.filterNot(AdultFilter::isAdult)

    private companion object {
        // 24 × 60 × 60 × 1000 ms.
        const val DAY_MS = 86_400_000L
        // Matches case-insensitively anywhere in the text, so a group such as "Sports HD" or a
        // name that merely contains "events" counts as sport.
        val SPORT = Regex("sport|football|soccer|premier|league|cricket|willow|rugby|afl|nrl|footy|kayo|bein|dazn|espn|ppv|events", RegexOption.IGNORE_CASE)
    }
}
