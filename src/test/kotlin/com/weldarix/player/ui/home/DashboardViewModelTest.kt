/*
 * Checks that the dashboard's shelves follow the data in LiveFixture's imported playlist:
 * favourites, recents and their removal, new movies and continue watching, and reminders for the
 * single sports programme.
 */
package com.weldarix.player.ui.home

import com.weldarix.player.domain.Playable
import com.weldarix.player.domain.VodKind
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class DashboardViewModelTest {
    @get:Rule val tmp = TemporaryFolder()
    private val f by lazy { LiveFixture(tmp.root) }

    @After fun tearDown() = f.close()

    @Test fun shelvesComeFromTheData() {
        f.import()
        val home = f.home()
        val dash = f.dashboard()
        val news = f.channel("News One")
        val kids = f.channel("Kids TV")

        // Toggled through home and read through the dashboard, so both must share the fixture's
        // catalogue.
        home.toggleFavorite(news)
        f.await(dash.catalog) { c -> c!!.favorites.map { it.id } == listOf(news.id) }

        // Marked straight in the repository; the dashboard has to pick the change up.
        runBlocking { f.channels.markWatched(news.id); f.channels.markWatched(kids.id) }
        f.await(dash.catalog) { c -> c!!.recents.map { it.name }.toSet() == setOf("News One", "Kids TV") }
        dash.removeRecentChannel(news)
        f.await(dash.catalog) { c -> c!!.recents.map { it.name } == listOf("Kids TV") }

        // The one movie is the playlist's Film (2020) entry.
        val film = f.await(dash.shelves) { it.newMovies.isNotEmpty() }.newMovies.single()
        val playable = Playable(film.key, film.key, VodKind.MOVIE, film.name, null, null, film.streamUrl.orEmpty())
        // 45 of 90 minutes saved puts the film in continue watching.
        runBlocking { f.vod.saveProgress(playable, 45 * 60_000L, 90 * 60_000L) }
        assertEquals(film.key, f.await(dash.continueWatching) { it.isNotEmpty() }.single().item.key)
        dash.removeWatched(film)
        f.await(dash.continueWatching) { it.isEmpty() }
    }

    @Test fun aSportProgrammeTogglesAReminder() {
        f.import()
        val dash = f.dashboard()
        // Sport One's Arsenal vs Chelsea, starting in two hours, is the single sports item.
        val game = f.await(dash.sportsToday) { it.isNotEmpty() }.single()
        assertEquals("Arsenal vs Chelsea" to "Sport One", game.program.title to game.channel.name)
        // toggleReminder answers through a callback; the deferred turns it into a value, true when
        // set and false when cleared, within 20 seconds.
        fun toggle(): Boolean = runBlocking {
            val done = CompletableDeferred<Boolean>()
            dash.toggleReminder(game) { done.complete(it) }
            withTimeout(20_000) { done.await() }
        }
        assertTrue(toggle())
        f.await(dash.reminderKeys) { game.reminderKey in it }
        assertFalse(toggle())
        f.await(dash.reminderKeys) { game.reminderKey !in it }
    }
}
