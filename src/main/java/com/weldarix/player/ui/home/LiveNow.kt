package com.weldarix.player.ui.home

import com.weldarix.player.domain.Channel
import com.weldarix.player.domain.Program

/** The programme airing right now on a channel. */
data class LiveNow(val channel: Channel, val program: Program)
