/*
 * Most tests call a SettingsViewModel setter or action, join the Job it returns, then check the
 * effect through the same repository, DAO or catalog objects the view model was built from, since
 * all of them are lazy fields of this class. Flows are read through await with a 20-second limit,
 * and the catalog helpers compare sets of visible channel names.
 */
package com.weldarix.player.ui.settings

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.room.Room
import androidx.room.util.findAndInstantiateDatabaseImpl
import androidx.sqlite.driver.bundled.BundledSQLiteDriver
import com.weldarix.player.compat.AppContext
import com.weldarix.player.data.db.AppDatabase
import com.weldarix.player.data.db.ChannelEntity
import com.weldarix.player.data.db.PlaylistEntity
import com.weldarix.player.data.db.PlaylistType
import com.weldarix.player.data.db.ProgramEntity
import com.weldarix.player.data.license.LicenseRepository
import com.weldarix.player.data.remote.XtreamApi
import com.weldarix.player.data.repository.AccountStatusRepository
import com.weldarix.player.data.repository.BufferProfile
import com.weldarix.player.data.repository.ChannelRepository
import com.weldarix.player.data.repository.DecoderPreference
import com.weldarix.player.data.repository.EpgRepository
import com.weldarix.player.data.repository.PlaylistRepository
import com.weldarix.player.data.repository.Reminder
import com.weldarix.player.data.repository.ReminderRepository
import com.weldarix.player.data.repository.SettingsRepository
import com.weldarix.player.data.repository.VodRepository
import com.weldarix.player.domain.CatalogProvider
import com.weldarix.player.domain.Channel
import com.weldarix.player.domain.ParentalLock
import com.weldarix.player.player.Vlc
import com.weldarix.player.work.RefreshScheduler
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotSame
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/** SettingsViewModel over the real repositories, a temp Room database and a temp DataStore. */
class SettingsViewModelTest {
    /**
     * TemporaryFolder makes tmp.root only when a test begins, which is why every field that reads
     * it below is lazy.
     */
    @get:Rule val tmp = TemporaryFolder()

    /**
     * SupervisorJob keeps one failed child from cancelling the rest; the DataStore, VodRepository,
     * ReminderRepository, ParentalLock, CatalogProvider and LicenseRepository all receive this
     * scope, and tearDown cancels it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val server = MockWebServer()
    private val http = OkHttpClient()
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }
    private val db: AppDatabase by lazy {
        // The database file sits in the temporary folder, so each test starts with empty tables;
        // queries run on Dispatchers.IO.
        Room.databaseBuilder<AppDatabase>(File(tmp.root, "t.db").path) { findAndInstantiateDatabaseImpl(AppDatabase::class.java) }
            .setDriver(BundledSQLiteDriver()).setQueryCoroutineContext(Dispatchers.IO).build()
    }
    /**
     * PreferenceDataStoreFactory requires the preferences_pb extension; this one file backs
     * settings, reminders and the license repository alike.
     */
    private val dataStore by lazy { PreferenceDataStoreFactory.create(scope = scope) { File(tmp.root, "s.preferences_pb") } }
    private val settings by lazy { SettingsRepository(dataStore) }
    private val api by lazy { XtreamApi(http, json) }
    private val channels by lazy { ChannelRepository(db.channelDao(), db.recentDao()) }
    private val epg by lazy {
        EpgRepository(AppContext, http, db.playlistDao(), db.channelDao(), db.programDao(), db.epgChannelDao(), settings)
    }
    private val vod by lazy { VodRepository(json, api, db.playlistDao(), db.vodDao(), db.progressDao(), settings, scope) }
    private val playlists by lazy {
        PlaylistRepository(AppContext, http, json, api, db.playlistDao(), db.channelDao(), epg, settings, vod)
    }
    private val scheduler by lazy { RefreshScheduler({ playlists }, { epg }) }
    private val reminders by lazy { ReminderRepository(dataStore, json, scope) }
    private val lock by lazy { ParentalLock(settings, scope) }
    private val catalog by lazy { CatalogProvider(channels, settings, lock, scope) }
    /**
     * Built from the same field instances the tests read, so a change made through the view model
     * shows up in settings, playlists, channels, catalog and the database directly.
     */
    private val vm by lazy {
        SettingsViewModel(
            AppContext, settings, playlists, channels, scheduler, lock, catalog, vod,
            AccountStatusRepository(db.playlistDao(), api), reminders,
            LicenseRepository(dataStore, http, json, { playlists }, { scheduler }, scope),
        )
    }

    @After fun tearDown() {
        scope.cancel()
        server.shutdown()
    }

    /**
     * Returns the first value of flow that satisfies what; if none arrives within 20,000 ms,
     * withTimeout throws and the test fails instead of hanging.
     */
    private fun <T> await(flow: Flow<T>, what: (T) -> Boolean): T =
        runBlocking { withTimeout(20_000) { flow.first(what) } }

    /**
     * The entity is built with its default id, so the id returned by insert is copied in; callers
     * need it as playlistId for channels, programmes and deletion.
     */
    private fun playlist(name: String = "Mine", managed: Boolean = false) = runBlocking {
        val p = PlaylistEntity(name = name, type = PlaylistType.M3U_URL, url = "http://localhost/$name.m3u", managed = managed)
        p.copy(id = db.playlistDao().insert(p))
    }

    /** Channels named after their group, one per group; returns their ids by group. */
    private fun channelsIn(p: PlaylistEntity, vararg groups: String, hidden: Boolean = false) = runBlocking {
        db.channelDao().upsertAll(groups.mapIndexed { i, g ->
            ChannelEntity(playlistId = p.id, name = g, groupTitle = g, logoUrl = null, streamUrl = "http://localhost/$i.ts",
                tvgId = null, sortOrder = i, isHidden = hidden, epgId = "$g.tv")
        })
        db.channelDao().getForPlaylist(p.id).associate { it.groupTitle to it.id }
    }

    /**
     * Takes whatever the first non-null catalog holds without waiting for a change, so it is only
     * called once the expected state has been reached.
     */
    private fun visibleNames() = await(catalog.catalog.filterNotNull()) { true }.all.map { it.name }.toSet()

    /**
     * Waits until the visible names equal names exactly, so a missing or extra group keeps it
     * waiting until the timeout.
     */
    private fun awaitVisible(names: Set<String>) = await(catalog.catalog.filterNotNull()) { c -> c.all.map { it.name }.toSet() == names }

    @Test fun timeShiftMovesTheGuideWindow() = runBlocking {
        val p = playlist()
        val id = channelsIn(p, "News").getValue("News")
        // A fixed instant in epoch milliseconds; the programme runs from start for one hour,
        // 3,600,000 ms, on the channel key News.tv.
        val start = 1_700_000_000_000L
        db.programDao().insertAll(listOf(ProgramEntity(playlistId = p.id, channelKey = "News.tv", start = start, end = start + 3_600_000, title = "Bulletin", description = null)))
        val channel = Channel(id, p.id, 1, "News", "News", null, "http://localhost/0.ts", "News.tv", false, 0, null, null)
        vm.setTimeShift(2).join()
        // Trace: shifted by 2 hours the programme runs from start+2h to start+3h, inside the
        // window start..start+4h, so exactly one is shown, with start + 7,200,000.
        val shown = epg.programsFor(listOf(channel), start, start + 4 * 3_600_000).getValue(id).single()
        assertEquals(start + 2 * 3_600_000, shown.start)
        // The window start-1h..start+30min would have held the unshifted programme but ends before
        // start+2h, so after the shift it is empty.
        assertTrue(epg.programsFor(listOf(channel), start - 3_600_000, start + 1_800_000).getValue(id).isEmpty())
    }

    @Test fun userAgentReachesThePlaylistRequest() = runBlocking {
        server.enqueue(MockResponse().setBody("#EXTM3U\n#EXTINF:-1 group-title=\"News\",News One\nhttp://localhost/1.ts\n"))
        vm.setUserAgent("SettingsTest/1.0").join()
        val id = playlists.save(PlaylistEntity(name = "Mine", type = PlaylistType.M3U_URL, url = server.url("/list.m3u").toString()))
        playlists.import(id)
        // takeRequest blocks until a request arrives and returns the first one recorded, here the
        // playlist download that import makes.
        assertEquals("SettingsTest/1.0", server.takeRequest().getHeader("User-Agent"))
    }

    @Test fun bufferAndDecoderReachTheLibVlcOptions() = runBlocking {
        // Captured before any change, so assertNotSame below can show that the changed settings
        // yield a different factory.
        val hardware = Vlc.factory(settings.current())
        vm.setBuffer(BufferProfile.LARGE).join()
        vm.setDecoder(DecoderPreference.SOFTWARE).join()
        val chosen = settings.current()
        // ":network-caching" of the media options, and a factory rebuilt with "--avcodec-hw=none".
        assertEquals(8_000, Vlc.cachingMs(chosen.bufferProfile))
        assertNotSame(hardware, Vlc.factory(chosen))
    }

    @Test fun pinHidesAdultAndLockedGroupsUntilTheRightPinUnlocks() {
        channelsIn(playlist(), "News", "Sports", "XXX Adults")
        runBlocking { vm.setPin("1234").join(); vm.setLockedGroups(setOf("Sports")).join() }
        // With a PIN set, the test expects the locked Sports group and XXX Adults to drop out,
        // leaving only News.
        awaitVisible(setOf("News"))
        // Unlock attempts start only once the view model's own settings flow shows the PIN.
        await(vm.settings) { it.pin.isNotEmpty() }
        // A wrong PIN returns false and changes nothing, so the visible set can be read at once
        // and still equals News.
        assertFalse(vm.unlock("0000"))
        assertEquals(setOf("News"), visibleNames())
        assertTrue(vm.unlock("1234"))
        awaitVisible(setOf("News", "Sports", "XXX Adults"))
        // lockNow ends the unlock, so the set shrinks back to News alone.
        vm.lockNow()
        awaitVisible(setOf("News"))
    }

    @Test fun blankPinClearsTheLocks() {
        channelsIn(playlist(), "News", "Sports", "XXX Adults")
        runBlocking { vm.setPin("1234").join(); vm.setLockedGroups(setOf("Sports")).join() }
        await(vm.settings) { it.pin.isNotEmpty() }
        assertTrue(vm.unlock("1234"))
        // Setting an empty PIN is expected to clear both the PIN and the locked groups and to drop
        // the current unlock.
        runBlocking { vm.setPin("").join() }
        val cleared = runBlocking { settings.current() }
        assertEquals("" to emptySet(), cleared.pin to cleared.lockedGroups)
        assertFalse(vm.unlocked.value)
        awaitVisible(setOf("News", "Sports", "XXX Adults"))
    }

    @Test fun deletingTheLastPlaylistGoesToOnboardingAndManagedOnesStay() = runBlocking {
        var onboarding = 0
        // Mine is the only playlist, so deleting it leaves zero and runs the onboarding callback
        // once.
        vm.deletePlaylist(playlist("Mine")) { onboarding++ }.join()
        assertEquals(0 to 1, playlists.count() to onboarding)
        // A managed playlist is expected to survive deletion: the count stays 1 and the callback
        // does not run again, keeping onboarding at 1.
        vm.deletePlaylist(playlist("OpenTV", managed = true)) { onboarding++ }.join()
        assertEquals(1 to 1, playlists.count() to onboarding)
    }

    @Test fun clearRecentsAndClearCacheEmptyWhatTheyName() = runBlocking {
        channels.markWatched(channelsIn(playlist(), "News").getValue("News"))
        File(AppContext.cacheDir, "logos").apply { mkdirs() }.resolve("a.png").writeBytes(ByteArray(2048))
        vm.clearRecents().join()
        var message = ""
        vm.clearCache { message = it }.join()
        assertTrue(channels.observeRecentIds().first().isEmpty())
        assertTrue(AppContext.cacheDir.walkTopDown().none { it.isFile })
        // 2,048 bytes is far below one megabyte, which is why the expected message reads 0 MB.
        assertEquals("Cache cleared (0 MB)", message)
    }

    @Test fun removingAReminder() = runBlocking {
        val start = System.currentTimeMillis() + 3_600_000
        val r = Reminder(1, "News", "Bulletin", start, start + 1_800_000)
        reminders.toggle(r)
        // Waiting until the view model lists the reminder keeps removeReminder from running before
        // the toggle is visible to it.
        await(vm.reminders) { it == listOf(r) }
        vm.removeReminder(r).join()
        assertTrue(reminders.current().isEmpty())
    }

    @Test fun hiddenChannelsAreShownAgain() = runBlocking {
        val ids = channelsIn(playlist(), "News", "Sports", hidden = true)
        await(vm.hiddenChannels) { it.size == 2 }
        // The set passed is the full set of hidden ids: Sports stays hidden and News, left out,
        // becomes visible again.
        vm.setHiddenChannels(setOf(ids.getValue("Sports"))).join()
        assertFalse(db.channelDao().get(ids.getValue("News"))!!.isHidden)
        assertTrue(db.channelDao().get(ids.getValue("Sports"))!!.isHidden)
    }
}
