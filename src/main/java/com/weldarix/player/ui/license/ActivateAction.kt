/*
 * Bundles a coroutine scope, three Compose states and a license repository into a no-argument
 * callback that hands them all to activate.
 */
package com.weldarix.player.ui.license

import androidx.compose.runtime.MutableState
import com.weldarix.player.data.license.LicenseRepository
import kotlinx.coroutines.CoroutineScope

internal class ActivateAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val code: MutableState<String>,
    private val error: MutableState<String?>,
    private val license: LicenseRepository
) : () -> Unit {
    /**
     * Every call passes the same captured state objects, so repeated taps act on shared state.
     */
    override fun invoke() = activate(scope, busy, code, error, license)
}
