package com.weldarix.player.domain

import com.weldarix.player.data.db.ChannelEntity
import com.weldarix.player.data.repository.ChannelRepository
import com.weldarix.player.data.repository.SettingsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Single derived model of "what the user can see" — the parental-visible channel set,
 * grouping, lookups, favorites, recents and locked groups. It is built once, off the main
 * thread, each time the underlying data or any of its inputs change, and readers just take
 * the cached [catalog] instead of rebuilding lists and maps themselves.
 *
 * [catalog] holds null until the first catalog has been built.
 */
class CatalogProvider(
    channelRepository: ChannelRepository,
    settingsRepository: SettingsRepository,
    parentalLock: ParentalLock,
    scope: CoroutineScope,
) {
    /**
     * Stays null until each of the four combined flows has emitted at least once. Sharing is
     * eager, so the first build starts when this object is created rather than on first
     * collection.
     */
    val catalog: StateFlow<ChannelCatalog?> =
        combine(
            channelRepository.observeAll(),
            channelRepository.observeRecentIds(),
            settingsRepository.settings.map { it.hiddenGroups to it.lockedGroups }.distinctUntilChanged(),
            combine(parentalLock.unlocked, parentalLock.adultHidden) { unlocked, adultHidden -> unlocked to adultHidden },
        ) { entities, recentIds, groups, lock ->
            val (hidden, locked) = groups
            val (unlocked, hideAdult) = lock
            // While the parental lock is engaged, locked groups are masked out of the channel
            // list, favorites and recents; once [unlocked] they are treated as ordinary groups.
            // Always-hidden groups stay out either way. The adult-content lock (`hideAdult`) is a
            // separate, independent gate handled inside `build`.
            build(entities, recentIds, hidden, if (unlocked) emptySet() else locked, hideAdult)
        }
            .flowOn(Dispatchers.Default) // build off the main thread
            .stateIn(scope, SharingStarted.Eagerly, null)

    companion object {
        fun build(
            entities: List<ChannelEntity>,
            recentIds: List<Long>,
            hiddenGroups: Set<String>,
            lockedGroups: Set<String>,
            /** When true, adult-categorized channels are dropped from the visible set (the parental
             *  adult-content lock). [adultRemoved] reports whether that actually removed anything. */
            hideAdult: Boolean = false,
        ): ChannelCatalog {
            // Channel numbers are assigned over the non-hidden channels, before adult and locked
            // filtering is applied.
            val numbered = ArrayList<Channel>(entities.size)
            // Numbers start at 1 and count only non-hidden channels, so they stay unique. Entities
            // A, B (hidden) and C get numbers 1 and 2.
            var n = 0
            for (e in entities) {
                if (!e.isHidden && e.groupTitle !in hiddenGroups) {
                    n++
                    numbered += Channel(e.id, e.playlistId, n, e.name, e.groupTitle, e.logoUrl, e.streamUrl, e.epgId, e.isFavorite, e.favoriteOrder, e.userAgent, e.referrer)
                }
            }
            // Drop adult-categorized channels when the parental adult-content lock is on. This runs
            // after the numbering pass, so it does not change the numbers of the remaining channels.
            val adultRemoved = hideAdult && numbered.any { AdultFilter.isAdult(it) }
            // Removing adult channels leaves gaps in the numbering, for example 1, 3, 4.
            val visible = if (hideAdult) numbered.filter { !AdultFilter.isAdult(it) } else numbered
            val channelsByGroup: Map<String, List<Channel>> =
                LinkedHashMap<String, MutableList<Channel>>().apply {
                    // Groups appear in first-seen order. Locked groups are kept here, so groups,
                    // counts and channelsById still cover them, while allChannels, favorites and
                    // channelsByNumber do not.
                    for (c in visible) getOrPut(c.group) { ArrayList() } += c
                }
            // With nothing locked, the same list is reused instead of copied.
            val lockedVisible = if (lockedGroups.isEmpty()) visible else visible.filter { it.group !in lockedGroups }
            // If two channels share an id, the later one wins.
            val channelsById: Map<Long, Channel> = visible.associateBy { it.id }
            val groupOrder = channelsByGroup.keys.toList()
            val counts = channelsByGroup.mapValues { it.value.size }
            // The sort is stable, so favorites with equal order keep their list order.
            val favorites = lockedVisible.filter { it.isFavorite }.sortedBy { it.favoriteOrder }
            // Recents skip locked and adult channels too.
            val recents = recentIds.mapNotNull { channelsById[it] }
                .filter { it.group !in lockedGroups && !AdultFilter.isAdult(it) }
            // Only locked groups that still have visible channels are reported.
            val locked = lockedGroups intersect channelsByGroup.keys
            return ChannelCatalog(
                all = lockedVisible,
                groups = groupOrder,
                groupCounts = counts,
                favorites = favorites,
                recents = recents,
                lockedGroups = locked,
                byId = channelsById,
                byNumber = lockedVisible.associateBy { it.number },
                byGroup = channelsByGroup,
                adultLocked = adultRemoved,
            )
        }
    }
}
