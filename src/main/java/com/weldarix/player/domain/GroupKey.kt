package com.weldarix.player.domain

import com.weldarix.player.compat.Uri

/**
 * Identifies a library group / sidebar entry. Callers pass [route] around as
 * the group's identifier. The virtual groups ([All], [Favorites], [Recent],
 * [AdultLocked]) have reserved routes; real provider groups always use
 * `g:<encoded name>`.
 */
sealed interface GroupKey {
    /** Stable identifier for this group. */
    val route: String

    /** Human-readable label for UI. */
    val label: String

    data object All : GroupKey {
        override val route = "all"
        override val label = "All channels"
    }

    data object Favorites : GroupKey {
        override val route = "fav"
        override val label = "Favorites"
    }

    data object Recent : GroupKey {
        override val route = "recent"
        override val label = "Recent"
    }

    /** Virtual group standing in for adult content while it is locked. */
    data object AdultLocked : GroupKey {
        override val route = "adult-locked"
        override val label = "Adult (locked)"
    }

    /**
     * A provider group, identified by its exact name. The route is
     * `g:<encoded name>` so any group name (including `&`, `=` or spaces) is
     * safe inside a route string.
     */
    data class Named(val name: String) : GroupKey {
        /**
         * Encoding keeps names with `&`, `=` or spaces intact inside the route. The `g:` prefix
         * keeps a provider group named "fav" (route "g:fav") distinct from the reserved Favorites
         * route.
         */
        override val route: String get() = "g:" + Uri.encode(name)

        override val label: String get() = name
    }

    companion object {
        /** Parse a route back into a [GroupKey]; defaults to [All] for null/unknown. */
        fun fromRoute(route: String?): GroupKey = when {
            route == null || route == All.route -> All
            route == Favorites.route -> Favorites
            route == Recent.route -> Recent
            route == AdultLocked.route -> AdultLocked
            // Any route starting with `g:` becomes Named, even an empty one. Null and unrecognised
            // routes fall back to All rather than failing.
            route.startsWith("g:") -> Named(Uri.decode(route.removePrefix("g:")))
            else -> All
        }
    }
}
