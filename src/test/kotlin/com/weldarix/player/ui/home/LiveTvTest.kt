/*
 * Tests the Live TV home screen's group handling against a fixture built in a temporary folder.
 * The first test covers the imported group list, the per-group counts, and parental-locked groups
 * that show no channels until the right PIN is entered. The second covers the channel options
 * (favourite, reorder, hide channel, hide group) that change the catalogue. Each step reads the
 * catalogue through the home view model's flow and waits for the expected shape, because the view
 * model's changes land asynchronously. The group chooser and unlock helpers are driven with plain
 * mutable states for the pending unlock route and the open flag.
 */
package com.weldarix.player.ui.home

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusRequester
import com.weldarix.player.domain.GroupKey
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class LiveTvTest {
    @get:Rule val tmp = TemporaryFolder()
    /**
     * Lazy so the TemporaryFolder rule has created its root before the fixture is built; tearDown
     * closes it after each test.
     */
    private val f by lazy { LiveFixture(tmp.root) }
    private val sports = GroupKey.Named("Sports")

    @After fun tearDown() = f.close()

    @Test fun groupsAndLockedGroupsAskForThePin() {
        val all = f.import()
        assertEquals(listOf("News", "Sports", "Kids"), all.groups)
        // All counts every imported channel (6), while a named group counts only its own (3 for
        // News).
        assertEquals(listOf(6, 3), listOf(groupCount(all, GroupKey.All), groupCount(all, GroupKey.Named("News"))))
        runBlocking { f.settings.setPin("1234"); f.settings.setLockedGroups(setOf("Sports")) }
        val home = f.home()
        val guide = f.guide()
        // The PIN reaches the view model's settings asynchronously: wait until it is taken, then lock again.
        f.awaitTrue { home.tryUnlock("1234") }
        f.lock.lock()
        // In a catalogue where Sports is locked, that group lists no channels.
        val cat = f.await(home.catalog) { it!!.isLocked("Sports") }!!
        assertTrue(cat.channelsFor(sports).isEmpty())
        val unlock = mutableStateOf<String?>(null)
        val open = mutableStateOf(true)

        // Choosing a group that is not locked applies it to the guide at once and sets open to
        // false.
        chooseLiveTvGroup(cat, guide, unlock, open, FocusRequester(), GroupKey.Named("News"))
        assertEquals(GroupKey.Named("News") to false, guide.group.value to open.value)
        open.value = true
        // A locked group is not applied: its route is parked in unlock for the PIN prompt, and the
        // guide keeps News.
        chooseLiveTvGroup(cat, guide, unlock, open, FocusRequester(), sports)
        assertEquals(sports.route, unlock.value)
        assertEquals(GroupKey.Named("News"), guide.group.value)

        // A wrong PIN returns false, keeps the prompt pending and leaves the lock closed.
        assertFalse(unlockLiveTvGroup("0000", home, guide, unlock, open))
        assertEquals(sports.route, unlock.value)
        assertFalse(f.lock.unlocked.value)

        // The right PIN clears the pending route, then applies the parked group and closes.
        assertTrue(unlockLiveTvGroup("1234", home, guide, unlock, open))
        assertNull(unlock.value)
        assertEquals(sports to false, guide.group.value to open.value)
        // The unlocked catalogue arrives asynchronously, so the test waits for it before reading
        // the Sports channels.
        val unlocked = f.await(home.catalog) { !it!!.isLocked("Sports") }!!
        assertEquals(listOf("Sport One", "Sport Two"), unlocked.channelsFor(sports).map { it.name })
    }

    @Test fun channelOptionsChangeTheCatalogue() {
        f.import()
        val home = f.home()
        val one = f.channel("News One")
        val two = f.channel("News Two")
        home.toggleFavorite(one)
        f.await(home.catalog) { it!!.favorites.size == 1 }
        home.toggleFavorite(two)
        f.await(home.catalog) { c -> c!!.favorites.map { it.name } == listOf("News One", "News Two") }
        // Moving by -1 puts News Two one place earlier, ahead of News One.
        home.moveFavorite(two, -1)
        f.await(home.catalog) { c -> c!!.favorites.map { it.name } == listOf("News Two", "News One") }

        // A hidden channel leaves both the full list and the favourites.
        home.hideChannel(one)
        f.await(home.catalog) { c -> c!!.all.none { it.id == one.id } && c.favorites.map { it.name } == listOf("News Two") }
        home.hideGroup("Kids")
        val cat = f.await(home.catalog) { "Kids" !in it!!.groups }!!
        // Hiding Kids removes the group name and its channels, leaving News then Sports in import
        // order, without the hidden News One.
        assertEquals(listOf("Sky News", "News Two", "Sport One", "Sport Two"), cat.all.map { it.name })
    }
}
