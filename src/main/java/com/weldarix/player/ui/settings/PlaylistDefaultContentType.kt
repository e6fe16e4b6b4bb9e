package com.weldarix.player.ui.settings

/**
 * Content type for playlist rows: none, so every row uses the default type.
 */
internal val PlaylistDefaultContentType: (Any) -> Any? = { null }
