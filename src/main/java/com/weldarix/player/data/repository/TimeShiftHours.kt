package com.weldarix.player.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Maps settings to their time-shift hours. */
internal fun Flow<AppSettings>.timeShiftHours(): Flow<Int> = map { it.timeShiftHours }
