/*
 * Runs the fixture's import, sets the search query to news and waits for non-empty results,
 * expecting names that start with the term ranked ahead of one that only contains it.
 */
package com.weldarix.player.ui.search

import com.weldarix.player.ui.home.LiveFixture
import kotlin.test.assertEquals
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class SearchViewModelTest {
    @get:Rule val tmp = TemporaryFolder()
    /**
     * Lazy, because tmp.root exists only once the rule has started the test.
     */
    private val f by lazy { LiveFixture(tmp.root) }

    @After fun tearDown() = f.close()

    @Test fun prefixMatchesRankBeforeSubstringMatches() {
        f.import()
        val search = f.search()
        search.query.value = "news"
        // "Sky News" comes first in the playlist but only contains the term.
        val results = f.await(search.results) { it.isNotEmpty() }
        assertEquals(listOf("News One", "News Two", "Sky News"), results.map { it.name })
    }
}
