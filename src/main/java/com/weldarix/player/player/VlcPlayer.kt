package com.weldarix.player.player

import uk.co.caprica.vlcj.player.embedded.EmbeddedMediaPlayer

/** Wraps an embedded libVLC player with position, duration and play/pause controls. */
class VlcPlayer(private val mp: EmbeddedMediaPlayer) {

    val currentPosition: Long get() = mp.status().time().coerceAtLeast(0)

    // libVLC reports no length once the media has ended; the media's own duration stays known.
    val duration: Long
        get() = mp.status().length().takeIf { it > 0 }
            ?: mp.media().info()?.duration()?.takeIf { it > 0 } ?: C.TIME_UNSET

    var playWhenReady: Boolean
        get() = mp.status().isPlaying
        set(v) { if (v) mp.controls().play() else mp.controls().setPause(true) }

    fun seekTo(ms: Long) { mp.controls().setTime(ms.coerceAtLeast(0)) }
}
