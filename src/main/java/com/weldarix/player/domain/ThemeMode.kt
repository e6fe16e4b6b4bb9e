/*
 * Each mode carries a fixed display label beside its enum name.
 */
package com.weldarix.player.domain

/** App colour-scheme preference. */
enum class ThemeMode(val label: String) {
    DARK("Dark"),
    LIGHT("Light"),
    SYSTEM("Match system"),
}
