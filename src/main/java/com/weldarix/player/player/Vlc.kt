package com.weldarix.player.player

import com.weldarix.player.data.repository.AppSettings
import com.weldarix.player.data.repository.BufferProfile
import com.weldarix.player.data.repository.DecoderPreference
import uk.co.caprica.vlcj.factory.MediaPlayerFactory
import uk.co.caprica.vlcj.factory.discovery.NativeDiscovery

/**
 * Shared, lazily-evaluated VLC plumbing: tuned option strings and the single
 * [MediaPlayerFactory] shared process-wide.
 */
internal object Vlc {

    fun cachingMs(p: BufferProfile): Int = when (p) {
        BufferProfile.SMALL -> 1_500
        BufferProfile.NORMAL -> 3_000
        BufferProfile.LARGE -> 8_000
    }

    @Volatile private var factory: MediaPlayerFactory? = null
    /** Last mode the factory was built for; flipping it forces a rebuild. */
    private var software = false

    // The User-Agent the factory was built with. If the setting changes, the factory
    // is rebuilt so the new UA takes effect (otherwise a cached factory ignores it).
    private var agent: String? = null

    /**
     * The process-wide factory. Rebuilt when the decoder preference or User-Agent changes,
     * because both are passed as libvlc arguments at factory construction.
     */
    @Synchronized
    fun factory(settings: AppSettings): MediaPlayerFactory {
        val soft = settings.decoder == DecoderPreference.SOFTWARE
        // Availability is computed once, so VLC installed later is only seen after a restart.
        check(available) {
            "VLC is not installed. Install VLC from videolan.org, then reopen OpenTV."
        }
        // Reuse the factory only when both libvlc arguments still match. Otherwise release it
        // before building a replacement.
        factory?.let {
            if (soft == software && agent == settings.userAgentOrDefault) return it
            it.release()
        }
        software = soft
        val base = buildList {
            add("--no-video-title-show")
            add("--no-snapshot-preview")
            add("--quiet")
            // Skip hardware decode when the user picks software.
            if (soft) add("--avcodec-hw=none")
        }
        // The User-Agent is set twice: as a libvlc argument, and through the application API.
        val f = MediaPlayerFactory(base + "--http-user-agent=${settings.userAgentOrDefault}")
        // Track the UA we actually strapped in so a later settings change rebuilds.
        f.application().setUserAgent("OpenTV", settings.userAgentOrDefault)
        agent = settings.userAgentOrDefault
        factory = f
        return f
    }

    // A failing discover() counts as "not installed".
    val available: Boolean by lazy {
        try {
            // discover() returns whether the native VLC libraries were found and loaded.
            NativeDiscovery().discover()
        } catch (t: Throwable) {
            false
        }
    }
}
