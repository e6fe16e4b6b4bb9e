/*
 * Collects a Unit flow and calls onExit once for each emitted value.
 */
package com.weldarix.player.ui.player

import kotlinx.coroutines.flow.FlowCollector

class ExitCollector(private val onExit: () -> Unit) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        onExit()
    }
}
