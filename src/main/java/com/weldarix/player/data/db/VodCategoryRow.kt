package com.weldarix.player.data.db

/** One VOD genre/category and how many titles it holds. */
data class VodCategoryRow(val category: String, val count: Int)
