/*
 * Wraps any item with a remove confirmation that covers it in place. A single asking flag drives
 * both sides. The content receives a lambda that sets the flag. While the flag is set, an overlay
 * shows Remove and Cancel, Back clears the flag, and the content receives null so it cannot open
 * the choice again.
 */
package com.weldarix.player.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import com.weldarix.player.compat.BackHandler
import com.weldarix.player.ui.theme.AppColors

/**
 * An item the viewer can remove from its list. [content] gets the long-press action, which covers
 * the item with Remove / Cancel; it gets null while that choice is shown.
 */
@Composable
fun RemovableItem(
    onRemove: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable ((() -> Unit)?) -> Unit,
) {
    // Remembered for the item's position in composition and false at first, so every item starts
    // without the overlay.
    var asking by remember { mutableStateOf(false) }
    Box(modifier) {
        // Handing null while asking lets the content drop its long-press handler; focusSurface,
        // for example, accepts a null onLongClick.
        content(if (asking) null else ({ asking = true }))
        if (asking) {
            // Created only while asking, so each opening of the overlay gets a fresh requester.
            val focus = remember { FocusRequester() }
            // Registered only while the overlay is up, so Back clears asking at that time.
            BackHandler { asking = false }
            Column(
                Modifier
                    .matchParentSize()
                    .background(AppColors.scrim, RoundedCornerShape(10.dp))
                    .padding(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // asking is cleared before onRemove runs, so the overlay closes before the removal
                // is reported.
                TvButton("Remove", { asking = false; onRemove() }, Modifier.focusRequester(focus), Icons.Filled.Delete, primary = true)
                TvButton("Cancel", { asking = false })
            }
            // requestFocus throws while the requester is not attached yet; that failure is dropped.
            LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
        }
    }
}
