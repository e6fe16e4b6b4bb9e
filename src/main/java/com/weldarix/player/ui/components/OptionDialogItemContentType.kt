package com.weldarix.player.ui.components

class OptionDialogItemContentType(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Result unused; the lookup still throws for an out-of-range index.
        items[index]
        // Items have no content type.
        return null
    }
}
