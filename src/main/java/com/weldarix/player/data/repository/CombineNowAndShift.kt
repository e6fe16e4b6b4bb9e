package com.weldarix.player.data.repository

/** Pairs the minute tick with the time-shift hours. */
internal fun combineNowAndShift(now: Long, shift: Int) = now to shift
