package com.weldarix.player.ui.home

/** Content type that leaves every item untyped. */
object NullContentType : (Any) -> Nothing? {
    /**
     * Every item gets null, so all items share one reusable type.
     */
    override fun invoke(it: Any): Nothing? = null
}
