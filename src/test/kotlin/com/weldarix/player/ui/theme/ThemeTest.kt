package com.weldarix.player.ui.theme

import kotlin.test.assertNotEquals
import org.junit.Test

class ThemeTest {
    @Test fun focusStandsOutFromTheSurfaceAndBackgroundOfEitherTheme() {
        // focus fills a focused guide cell among surface cells, and as Material's outline draws an
        // unchecked switch on a surface row.
        for (light in listOf(true, false)) {
            val p = appPalette(light)
            assertNotEquals(p.surface, p.focus, "light=$light")
            assertNotEquals(p.background, p.focus, "light=$light")
        }
    }
}
