/*
 * Bundles a prebuilt channel snapshot with lookup maps and resolves which channels a selected
 * group key shows; locked groups resolve to no channels even though their rows remain in the maps.
 */
package com.weldarix.player.domain

/**
 * The channel list together with its group list, favorites, recents and lookups.
 */
data class ChannelCatalog(
    val all: List<Channel>,
    val groups: List<String>,
    val groupCounts: Map<String, Int>,
    val favorites: List<Channel>,
    val recents: List<Channel>,
    val lockedGroups: Set<String>,
    val byId: Map<Long, Channel>,
    val byNumber: Map<Int, Channel>,
    private val byGroup: Map<String, List<Channel>>,
    val adultLocked: Boolean = false,
) {
    /**
     * Emptiness is judged by byId alone, so the catalog counts as empty whenever that map has no
     * entries.
     */
    val isEmpty: Boolean get() = byId.isEmpty()

    fun isLocked(group: String): Boolean = group in lockedGroups

    /**
     * A locked named group returns an empty list, and so does a name missing from byGroup.
     */
    fun channelsFor(key: GroupKey): List<Channel> = when (key) {
        GroupKey.All -> all
        GroupKey.Favorites -> favorites
        GroupKey.Recent -> recents
        is GroupKey.Named ->
            if (isLocked(key.name)) emptyList() else byGroup[key.name].orEmpty()
        // Has no row set of its own, so it always resolves empty.
        GroupKey.AdultLocked -> emptyList()
    }

    companion object {
        /**
         * Leaves adultLocked at its false default.
         */
        val EMPTY = ChannelCatalog(
            all = emptyList(),
            groups = emptyList(),
            groupCounts = emptyMap(),
            favorites = emptyList(),
            recents = emptyList(),
            lockedGroups = emptySet(),
            byId = emptyMap(),
            byNumber = emptyMap(),
            byGroup = emptyMap(),
        )
    }
}
