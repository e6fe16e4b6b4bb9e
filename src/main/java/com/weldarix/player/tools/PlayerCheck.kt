package com.weldarix.player.tools

import com.weldarix.player.compat.AppContext
import com.weldarix.player.data.repository.AppSettings
import com.weldarix.player.di.Graph
import com.weldarix.player.player.PlayerManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/** Plays the URL given as first argument through [PlayerManager] and prints state and frame size every 500 ms. */
fun main(args: Array<String>) = runBlocking {
    // PlayerManager is built, driven and read only on the Main dispatcher, so each access switches
    // there.
    val pm = withContext(Dispatchers.Main) {
        PlayerManager(AppContext, Graph.okHttp, AppSettings())
    }
    withContext(Dispatchers.Main) { pm.play(args[0], null, null, false) }
    repeat(8) {
        delay(500)
        withContext(Dispatchers.Main) {
            val f = pm.frame.value
            // Prints eight samples, t=500ms through t=4000ms; frame shows null until one is set.
            println("t=${(it + 1) * 500}ms state=${pm.state.value} frame=${f?.let { "${it.width}x${it.height}" }}")
        }
    }
    withContext(Dispatchers.Main) { pm.release() }
    // Waits 500 ms after release before halting the process.
    delay(500)
    // Exit immediately without running shutdown hooks.
    Runtime.getRuntime().halt(0)
}
