/*
 * Groups a series' detail with its season numbers and episode list.
 */
package com.weldarix.player.domain

data class SeriesInfo(
    val detail: VodDetail,
    val seasons: List<Int>,
    val episodes: List<Episode>,
)
