/*
 * Tests startup routing and two background behaviours on a repository fixture in a temporary
 * folder. The first test covers StartViewModel choosing between onboarding, home, and home with
 * the last channel auto-played. The second covers ReminderRepository reading saved reminders back
 * and raising the one that has come due. The third covers rescheduleOnIntervalChange, which reacts
 * only when the guide refresh interval changes. Each startViewModel call builds a new view model,
 * so every resolve reads the playlists and settings as they are at that moment.
 */
package com.weldarix.player.ui.navigation

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import com.weldarix.player.data.db.PlaylistEntity
import com.weldarix.player.data.db.PlaylistType
import com.weldarix.player.data.repository.ChannelRepository
import com.weldarix.player.data.repository.RepoFixture
import com.weldarix.player.data.repository.Reminder
import com.weldarix.player.data.repository.ReminderRepository
import com.weldarix.player.domain.CatalogProvider
import com.weldarix.player.domain.ParentalLock
import com.weldarix.player.rescheduleOnIntervalChange
import java.io.File
import kotlin.test.assertEquals
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class StartAndRemindersTest {
    @get:Rule val tmp = TemporaryFolder()
    /**
     * Lazy so the fixture is built under the TemporaryFolder root only after the rule has created
     * it.
     */
    private val f by lazy { RepoFixture(tmp.root) }

    @After fun close() = f.close()

    /**
     * Wires its own ParentalLock, ChannelRepository and CatalogProvider over the fixture's
     * database and settings.
     */
    private fun startViewModel(): StartViewModel {
        val lock = ParentalLock(f.settings, f.scope)
        val channels = ChannelRepository(f.db.channelDao(), f.db.recentDao())
        return StartViewModel(f.playlists, f.settings, CatalogProvider(channels, f.settings, lock, f.scope))
    }

    @Test
    fun startGoesToOnboardingThenHomeThenTheLastChannel() = runBlocking {
        // With no playlist saved yet, startup goes to onboarding.
        assertEquals(StartDestination.Onboarding, startViewModel().resolve())

        // Serves a one-channel M3U whose stream URL points back at the fixture's server.
        f.serve(mapOf("/list.m3u" to "#EXTM3U\n#EXTINF:-1 group-title=\"News\",One\n${f.url("/live/1.ts")}\n"))
        val id = f.playlists.save(PlaylistEntity(name = "Home", type = PlaylistType.M3U_URL, url = f.url("/list.m3u")))
        f.playlists.import(id)
        // With a playlist, startup goes home, with no auto-play yet.
        assertEquals(StartDestination.Home(autoPlayChannelId = null), startViewModel().resolve())

        val channelId = f.db.channelDao().getForPlaylist(id).single().id
        f.settings.setLastChannelId(channelId)
        // A stored last channel alone does not auto-play; setOpenLastChannel must also be on.
        assertEquals(StartDestination.Home(autoPlayChannelId = null), startViewModel().resolve())
        f.settings.setOpenLastChannel(true)
        assertEquals(StartDestination.Home(autoPlayChannelId = channelId), startViewModel().resolve())
        // A last channel that no longer exists opens home without playing.
        f.settings.setLastChannelId(channelId + 100)
        assertEquals(StartDestination.Home(autoPlayChannelId = null), startViewModel().resolve())
    }

    @Test
    fun aReminderInsideItsWindowBecomesDue() = runBlocking {
        val store = PreferenceDataStoreFactory.create(scope = f.scope) { File(tmp.root, "reminders.preferences_pb") }
        val now = System.currentTimeMillis()
        // soon starts a minute from now and later an hour from now; the test expects only soon to
        // come due.
        val soon = Reminder(7, "One", "Match", start = now + 60_000, end = now + 3_600_000)
        val later = Reminder(8, "Two", "Film", start = now + 3_600_000, end = now + 7_200_000)
        // The first repository saves both reminders through toggle. A second repository on the
        // same store then reads them back.
        ReminderRepository(store, f.json, f.scope).run { toggle(soon); toggle(later) }
        // As on a restart: the saved list is read and the reminder whose window is open fires.
        val reminders = ReminderRepository(store, f.json, f.scope)
        // filterNotNull skips the initial null, so this waits up to twenty seconds for a reminder
        // to come due.
        val due = withTimeout(20_000) { reminders.due.filterNotNull().first() }
        assertEquals(soon, due)
        // Dismissing clears due back to null.
        reminders.dismissDue()
        assertEquals(null, reminders.due.value)
    }

    @Test
    fun changingTheGuideIntervalReschedulesTheRefresh() = runBlocking {
        val scheduled = mutableListOf<Int>()
        // Each schedule call records its interval in hours. The list is synchronized because the
        // callback runs on the IO scope while the test thread polls.
        val job = f.scope.launch { rescheduleOnIntervalChange(f.settings.settings) { synchronized(scheduled) { scheduled += it } } }
        suspend fun awaitCalls(n: Int) =
            withTimeout(5_000) { while (synchronized(scheduled) { scheduled.size < n }) delay(20) }
        // The first call comes from the settings as they stand at the start (12 hours, per the
        // final assertion).
        awaitCalls(1)
        // Another setting changing leaves the schedule alone; a new interval installs it again.
        f.settings.setTimeShiftHours(2)
        f.settings.setEpgRefreshHours(6)
        awaitCalls(2)
        job.cancel()
        // Only two calls were recorded, 12 and then 6, so the time-shift change added none.
        assertEquals(listOf(12, 6), synchronized(scheduled) { scheduled.toList() })
    }
}
