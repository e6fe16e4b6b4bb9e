/*
 * Gives every reminder row a null content type, the shared default.
 */
package com.weldarix.player.ui.settings

internal val ReminderDefaultContentType: (Any) -> Any? = { null }
