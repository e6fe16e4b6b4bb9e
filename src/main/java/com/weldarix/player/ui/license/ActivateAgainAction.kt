/*
 * Packages the same scope, states and repository as ActivateAction, with an identical body, as a
 * separate no-argument callback type.
 */
package com.weldarix.player.ui.license

import androidx.compose.runtime.MutableState
import com.weldarix.player.data.license.LicenseRepository
import kotlinx.coroutines.CoroutineScope

internal class ActivateAgainAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val code: MutableState<String>,
    private val error: MutableState<String?>,
    private val license: LicenseRepository
) : () -> Unit {
    /**
     * Delegates unchanged to activate; behaviour matches ActivateAction on every call.
     */
    override fun invoke() = activate(scope, busy, code, error, license)
}
