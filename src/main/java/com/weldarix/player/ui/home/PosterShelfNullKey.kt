package com.weldarix.player.ui.home

// Default key selector for the shelf's lazy items: no explicit key.
object PosterShelfNullKey : (Any?) -> Any? {
    /**
     * A null key makes the lazy list fall back to position-based keys.
     */
    override fun invoke(item: Any?): Any? = null
}
