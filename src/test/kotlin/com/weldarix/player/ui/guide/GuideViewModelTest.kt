/*
 * Checks that GuideViewModel loads programmes for the guide rows in view plus a margin, over
 * LiveFixture with 60 bulk channels.
 */
package com.weldarix.player.ui.guide

import com.weldarix.player.domain.GroupKey
import com.weldarix.player.ui.home.LiveFixture
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class GuideViewModelTest {
    @get:Rule val tmp = TemporaryFolder()
    private val f by lazy { LiveFixture(tmp.root, bulk = 60) }

    @After fun tearDown() = f.close()

    @Test fun loadsTheProgrammesOfTheRowsInView() {
        // Only the Bulk group, so the rows are the 60 bulk channels.
        val channels = f.import().channelsFor(GroupKey.Named("Bulk"))
        val guide = f.guide()
        // Rows 50..54 on screen: the ten rows above and those below are loaded with them.
        runBlocking { GuideGridVisibleRangeCollector(channels, guide).emit(50 to 5) }
        val programs = f.await(guide.programs) { it.isNotEmpty() }
        // subList(40, 60) is rows 40 to 59: 50 minus ten, and 54 plus ten clipped to the last of
        // the 60 rows.
        assertEquals(channels.subList(40, 60).map { it.id }.toSet(), programs.keys)
        val row = channels[52]
        assertEquals(listOf("Now on ${row.name}", "Next on ${row.name}"), programs.getValue(row.id).map { it.title })
    }
}
