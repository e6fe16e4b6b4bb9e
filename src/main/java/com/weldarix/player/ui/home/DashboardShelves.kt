package com.weldarix.player.ui.home

import com.weldarix.player.domain.VodItem

/**
 * The dashboard's poster rows: latest, new and top movies and series.
 */
data class DashboardShelves(
    val latestMovies: List<VodItem> = emptyList(),
    val latestSeries: List<VodItem> = emptyList(),
    val newMovies: List<VodItem> = emptyList(),
    val newSeries: List<VodItem> = emptyList(),
    val topMovies: List<VodItem> = emptyList(),
    val topSeries: List<VodItem> = emptyList(),
)
