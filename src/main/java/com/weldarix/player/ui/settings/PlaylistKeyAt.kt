package com.weldarix.player.ui.settings

/**
 * Maps a list index to the key of the playlist at that index.
 */
internal class PlaylistKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    /**
     * This throws for an index outside items, and key receives the playlist itself.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
