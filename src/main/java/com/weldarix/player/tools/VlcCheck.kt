/*
 * Checks that libVLC loads and delivers player events by playing a missing file and waiting for
 * the error or finished callback. Either callback releases a one-count latch that the main thread
 * waits on.
 */
package com.weldarix.player.tools

import com.weldarix.player.data.repository.AppSettings
import com.weldarix.player.player.Vlc
import uk.co.caprica.vlcj.player.base.MediaPlayerEventAdapter

/** Quick sanity check that libVLC loads and delivers player events. */
fun main() {
    println("VLC found: ${Vlc.available}")
    val f = Vlc.factory(AppSettings())
    println("libVLC version: ${f.application().version()}")
    val mp = f.mediaPlayers().newEmbeddedMediaPlayer()
    val done = java.util.concurrent.CountDownLatch(1)
    mp.events().addMediaPlayerEventListener(object : MediaPlayerEventAdapter() {
        override fun error(mediaPlayer: uk.co.caprica.vlcj.player.base.MediaPlayer) {
            println("error event received (expected)"); done.countDown()
        }
        override fun finished(mediaPlayer: uk.co.caprica.vlcj.player.base.MediaPlayer) {
            println("finished event"); done.countDown()
        }
    })
    // The path does not exist, so the error event is the expected outcome.
    mp.media().play("/nonexistent/test.ts")
    // Prints false if neither event arrives within 10 seconds.
    println("events ok: " + done.await(10, java.util.concurrent.TimeUnit.SECONDS))
    // The player is released before the factory that created it.
    mp.release(); f.release()
}
