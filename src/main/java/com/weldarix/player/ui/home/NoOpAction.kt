/*
 * Shared callback that does nothing, used where a non-null action is required.
 */
package com.weldarix.player.ui.home

internal object NoOpAction : () -> Unit { override fun invoke() {} }
