package com.weldarix.player.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * One shared instance per item-content lambda, created once with this object, so list items reuse
 * these rather than building new lambdas on each composition. Each is the header of one section of
 * the settings list, in list order.
 */
object ComposableSingletonsSettingsScreenKt {
  internal val `lambda$1092034804`: @Composable LazyItemScope.() -> Unit = { SectionHeader("Playlists") }

  internal val `lambda$747761248`: @Composable LazyItemScope.() -> Unit = { SectionHeader("TV guide") }

  internal val `lambda$1653332995`: @Composable LazyItemScope.() -> Unit = { SectionHeader("Movies & series") }

  internal val `lambda$1891180227`: @Composable LazyItemScope.() -> Unit = { SectionHeader("Appearance") }

  internal val `lambda$636749887`: @Composable LazyItemScope.() -> Unit = { SectionHeader("Playback") }

  internal val `lambda$_314462140`: @Composable LazyItemScope.() -> Unit = { SectionHeader("Parental controls") }

  internal val `lambda$_1065993394`: @Composable LazyItemScope.() -> Unit = { SectionHeader("Reminders") }

  internal val `lambda$445672099`: @Composable LazyItemScope.() -> Unit = { SectionHeader("About") }

  internal val `lambda$_1568892480`: @Composable LazyItemScope.() -> Unit = { SectionHeader("Subscription") }
}
