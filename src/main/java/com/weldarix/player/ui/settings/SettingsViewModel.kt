/*
 * Exposes app settings, playlists, refresh activity, hidden channels, reminders, account and
 * license state as flows for the settings screen, and turns each user action into a repository,
 * scheduler or lock call launched on viewModelScope. Several actions read the current `.value` of
 * these flows: `settings` for the language and PIN checks, and `hiddenChannels` for un-hiding.
 * Construction starts an account refresh and a cache measurement. The cache size is re-measured
 * after every cache clear.
 */
package com.weldarix.player.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import coil3.PlatformContext
import coil3.SingletonImageLoader
import com.weldarix.player.compat.Context
import com.weldarix.player.data.db.PlaylistEntity
import com.weldarix.player.data.db.PlaylistType
import com.weldarix.player.data.license.LicenseRepository
import com.weldarix.player.data.license.LicenseState
import com.weldarix.player.data.repository.AccountStatus
import com.weldarix.player.data.repository.AccountStatusRepository
import com.weldarix.player.data.repository.AppSettings
import com.weldarix.player.data.repository.BufferProfile
import com.weldarix.player.data.repository.ChannelRepository
import com.weldarix.player.data.repository.DecoderPreference
import com.weldarix.player.data.repository.PlaylistRepository
import com.weldarix.player.data.repository.Reminder
import com.weldarix.player.data.repository.ReminderRepository
import com.weldarix.player.data.repository.SettingsRepository
import com.weldarix.player.data.repository.VodRepository
import com.weldarix.player.domain.AccentColor
import com.weldarix.player.domain.CatalogProvider
import com.weldarix.player.domain.ChannelCatalog
import com.weldarix.player.domain.ContentLanguage
import com.weldarix.player.domain.ParentalLock
import com.weldarix.player.domain.TextSize
import com.weldarix.player.domain.ThemeMode
import com.weldarix.player.work.RefreshScheduler
import kotlin.io.deleteRecursively
import kotlin.io.walkTopDown
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/** Orchestrates settings writes plus playlist/EPG refresh dispatch. */
class SettingsViewModel(
    private val context: Context,
    private val settingsRepo: SettingsRepository,
    private val playlists: PlaylistRepository,
    private val channels: ChannelRepository,
    private val scheduler: RefreshScheduler,
    private val parentalLock: ParentalLock,
    catalogProvider: CatalogProvider,
    private val vod: VodRepository,
    private val accounts: AccountStatusRepository,
    private val reminderRepo: ReminderRepository,
    private val license: LicenseRepository,
) : ViewModel() {
    val licenseState = license.state
    val licenseChecking = license.checking
    val deviceName: String get() = license.deviceName
    /**
     * Delegates straight to the license repository, which reports its outcome to `onDone` as a
     * message string.
     */
    fun checkLicense(onDone: (String) -> Unit) = license.checkInBackground(onDone)

    val account: StateFlow<AccountStatus?> = accounts.status
    init { refreshAccount() }
    /**
     * runCatching swallows any exception from the refresh, so a failed account lookup cannot
     * cancel or crash viewModelScope.
     */
    fun refreshAccount() { viewModelScope.launch { runCatching { accounts.refresh() } } }

    /**
     * Eager sharing starts collecting at construction, so synchronous reads such as `checkPin` see
     * stored values once the first emission arrives; until then they see the `AppSettings()`
     * defaults.
     */
    val settings: StateFlow<AppSettings> = settingsRepo.settings
        .stateIn(viewModelScope, SharingStarted.Eagerly, AppSettings())

    /**
     * A null initial value lets the UI tell "not loaded yet" apart from an empty playlist list.
     */
    val playlistList = playlists.observePlaylists()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** True while any refresh is running. */
    val busy = scheduler.observeBusy()
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /** Catalog snapshot. */
    val catalog = catalogProvider.catalog

    val unlocked = parentalLock.unlocked

    /** Hidden channels right now, for the channel un-hide manager. */
    val hiddenChannels = channels.observeAll()
        .map { all -> all.filter { it.isHidden }
            .map { HiddenChannel(it.id, "${it.name}  (${it.groupTitle})") } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Pending reminders + the app cache size. */
    val reminders = reminderRepo.reminders
    /**
     * Stays null until `measureCache` completes, and is set back to null if walking the cache
     * directory throws.
     */
    private val _cacheBytes = MutableStateFlow<Long?>(null)
    val cacheBytes: StateFlow<Long?> = _cacheBytes

    init { measureCache() }

    // --- playlists / EPG ----------------------------------------------------

    fun refreshPlaylist(id: Long = -1) = scheduler.refreshPlaylistNow(id)
    fun refreshEpg(id: Long = -1) = scheduler.refreshEpgNow(id)

    fun deletePlaylist(p: PlaylistEntity, onAllDeleted: () -> Unit) =
        viewModelScope.launch {
            // A managed playlist is skipped silently, and `onAllDeleted` is not called for it.
            if (p.managed) return@launch        // managed playlists are not deleted
            playlists.delete(p)
            // The callback fires only when this deletion leaves no playlists at all.
            if (playlists.count() == 0) onAllDeleted()
        }

    // --- settings writes ----------------------------------------------------

    fun setEpgHours(h: Int) = viewModelScope.launch { settingsRepo.setEpgRefreshHours(h) }
    fun setTimeShift(h: Int) = viewModelScope.launch { settingsRepo.setTimeShiftHours(h) }

    /** Switching content language re-syncs VOD and refreshes playlists. */
    fun setContentLanguage(l: ContentLanguage) = viewModelScope.launch {
        // Choosing the language already stored does nothing, so no VOD re-sync or playlist refresh
        // is triggered.
        if (settings.value.contentLanguage == l) return@launch
        settingsRepo.setContentLanguage(l)
        vod.syncInBackground(true)
        // Every non-Xtream playlist is refreshed as well.
        playlists.getAll().filter { it.type != PlaylistType.XTREAM }.forEach {
            scheduler.refreshPlaylistNow(it.id)
        }
    }
    fun setThemeMode(t: ThemeMode) = viewModelScope.launch { settingsRepo.setThemeMode(t) }
    fun setAccent(a: AccentColor) = viewModelScope.launch { settingsRepo.setAccent(a) }
    fun setTextSize(t: TextSize) = viewModelScope.launch { settingsRepo.setTextSize(t) }
    fun setBuffer(b: BufferProfile) = viewModelScope.launch { settingsRepo.setBufferProfile(b) }
    fun setDecoder(d: DecoderPreference) = viewModelScope.launch { settingsRepo.setDecoder(d) }
    fun setUserAgent(ua: String) = viewModelScope.launch { settingsRepo.setCustomUserAgent(ua) }
    fun setOpenLast(on: Boolean) = viewModelScope.launch { settingsRepo.setOpenLastChannel(on) }

    /**
     * "1234" stores only its hash and leaves the locked groups as they are. "" stores an empty
     * PIN, empties the locked group set and re-locks.
     */
    fun setPin(pin: String) = viewModelScope.launch {
        // Blank clears the PIN AND the lock list; otherwise store only its hash.
        settingsRepo.setPin(if (pin.isEmpty()) "" else ParentalLock.hash(pin))
        if (pin.isEmpty()) {
            settingsRepo.setLockedGroups(emptySet())
            parentalLock.lock()
        }
    }

    fun setLockedGroups(groups: Set<String>) =
        viewModelScope.launch { settingsRepo.setLockedGroups(groups) }

    /** Stores the hidden group list. */
    fun setHiddenGroups(groups: Set<String>) =
        viewModelScope.launch { settingsRepo.setHiddenGroups(groups) }

    fun lockNow() = parentalLock.lock()
    /**
     * Compares the entered PIN against the stored hash held in the latest settings snapshot.
     */
    fun checkPin(pin: String): Boolean = ParentalLock.matches(settings.value.pin, pin)
    /**
     * The lock is opened only on a match, and the match result is returned either way.
     */
    fun unlock(pin: String): Boolean = checkPin(pin).also { if (it) parentalLock.unlock() }

    /** `stillHidden` = ids to keep hidden — every other row is un-hidden. */
    fun setHiddenChannels(stillHidden: Set<Long>) = viewModelScope.launch {
        // Only un-hides, never hides. For example, currently hidden ids {3, 5, 8} with stillHidden
        // {5} un-hide 3 and 8.
        hiddenChannels.value.forEach { if (it.id !in stillHidden) channels.setHidden(it.id, false) }
    }

    fun removeReminder(r: Reminder) = viewModelScope.launch { reminderRepo.remove(r.key) }

    /**
     * Counts file bytes only, not directory entries, and runs on the IO dispatcher.
     */
    fun measureCache() = viewModelScope.launch {
        _cacheBytes.value = withContext(Dispatchers.IO) {
            runCatching { context.cacheDir.walkTopDown().filter { it.isFile }
                .sumOf { it.length() } }.getOrNull()
        }
    }

    /** Clears the recents. */
    fun clearRecents() = viewModelScope.launch { channels.clearRecents() }

    /** Clear the image caches and the cache dir, then report what the cache dir held. */
    fun clearCache(onDone: (String) -> Unit) = viewModelScope.launch {
        // Each top-level entry's size is summed just before it is deleted, so the total covers
        // what was removed from the cache directory.
        val freed = withContext(Dispatchers.IO) {
            // Coil's memory and disk caches go first.
            val loader = SingletonImageLoader.get(PlatformContext.INSTANCE)
            loader.memoryCache?.clear()
            loader.diskCache?.clear()
            var bytes = 0L
            // If `listFiles` returns null, nothing is deleted and 0 bytes are reported.
            context.cacheDir.listFiles()?.forEach { f ->
                bytes += f.walkTopDown().filter { it.isFile }.sumOf { it.length() }
                f.deleteRecursively()
            }
            bytes
        }
        // Integer division rounds down to whole MiB. For example, 1,500,000 bytes reports "1 MB",
        // and anything under 1,048,576 reports "0 MB".
        onDone("Cache cleared (${freed / (1024 * 1024)} MB)")
        // Re-measuring afterwards updates `cacheBytes` with whatever the cache directory still
        // holds.
        measureCache()
    }

}
