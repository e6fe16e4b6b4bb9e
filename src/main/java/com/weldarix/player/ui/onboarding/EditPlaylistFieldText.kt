/*
 * Draws one stored label as padded Material text when invoked.
 */
package com.weldarix.player.ui.onboarding

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Card content for a form field: the field's label with padding.
 */
internal class EditPlaylistFieldText(private val label: String) {
    /**
     * As a BoxScope extension, this operator can only be called with a Box scope as receiver, for
     * example inside a Box content lambda.
     */
    @Composable operator fun BoxScope.invoke() {
                Text(
                    text = label,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
                )
            }
}
