package com.weldarix.player.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * One shared instance per item-content lambda, created once with this object, so list items reuse
 * these rather than building new lambdas on each composition. Each is the header of one section of
 * the settings list, in list order.
 */
object SectionHeaders {
  internal val playlists: @Composable LazyItemScope.() -> Unit = { SectionHeader("Playlists") }

  internal val tvGuide: @Composable LazyItemScope.() -> Unit = { SectionHeader("TV guide") }

  internal val moviesAndSeries: @Composable LazyItemScope.() -> Unit = { SectionHeader("Movies & series") }

  internal val appearance: @Composable LazyItemScope.() -> Unit = { SectionHeader("Appearance") }

  internal val playback: @Composable LazyItemScope.() -> Unit = { SectionHeader("Playback") }

  internal val parentalControls: @Composable LazyItemScope.() -> Unit = { SectionHeader("Parental controls") }

  internal val reminders: @Composable LazyItemScope.() -> Unit = { SectionHeader("Reminders") }

  internal val about: @Composable LazyItemScope.() -> Unit = { SectionHeader("About") }

  internal val subscription: @Composable LazyItemScope.() -> Unit = { SectionHeader("Subscription") }
}
