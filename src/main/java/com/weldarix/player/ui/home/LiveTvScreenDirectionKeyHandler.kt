/*
 * Handles the left and right D-pad keys while the group list is shown. Both keys close the list by
 * clearing groupsOpen. Left then calls onOpenMenu, and right moves focus to gridFocus.
 */
package com.weldarix.player.ui.home

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class LiveTvScreenDirectionKeyHandler(
    private val onOpenMenu: () -> Unit,
    private val scope: AnimatedVisibilityScope,
    private val groupsOpen: MutableState<Boolean>,
    private val gridFocus: FocusRequester
) : (KeyEvent) -> Boolean {
    override fun invoke(e: KeyEvent): Boolean {
        return when {
            // Only KeyDown is matched, so the KeyUp that follows falls to else and returns false.
            e.type == KeyEventType.KeyDown && e.key == Key.DirectionLeft -> {
                groupsOpen.value = false
                onOpenMenu()
                true
            }
            e.type == KeyEventType.KeyDown && e.key == Key.DirectionRight -> {
                groupsOpen.value = false
                // requestFocus throws if the requester is not attached to a focusable node.
                // runCatching swallows that, so the key still counts as handled.
                scope.runCatching { gridFocus.requestFocus() }
                true
            }
            else -> false
        }
    }
}
