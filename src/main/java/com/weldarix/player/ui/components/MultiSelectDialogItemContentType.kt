package com.weldarix.player.ui.components

class MultiSelectDialogItemContentType(private val items: List<String>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The value is discarded; the lookup only enforces the index bounds.
        items[index]
        // Items have no content type.
        return null
    }
}
