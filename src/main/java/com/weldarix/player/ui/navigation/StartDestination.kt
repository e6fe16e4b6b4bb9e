package com.weldarix.player.ui.navigation

/**
 * Where the app should open, decided once at launch by [StartViewModel].
 */
sealed interface StartDestination {
    /** No playlists loaded yet — first-run checklist. */
    data object Onboarding : StartDestination

    /** Resume here. [autoPlayChannelId] is non-null only when "open the last channel on
     *  start" is on AND that channel still exists in the catalog. */
    data class Home(val autoPlayChannelId: Long?) : StartDestination
}
