/*
 * On each stop signal, tells the live session the app stopped and only then locks the host's
 * parental lock.
 */
package com.weldarix.player.ui.navigation

import com.weldarix.player.player.LiveSession

import kotlinx.coroutines.flow.FlowCollector

private class AppStopCollector(
    private val session: LiveSession,
    private val host: SessionHostViewModel,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        session.onAppStopped()
        host.parentalLock.lock()
    }
}
