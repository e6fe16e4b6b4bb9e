/*
 * Item kinds with integer codes; of treats any code except 1 as MOVIE.
 */
package com.weldarix.player.domain

enum class VodKind(val code: Int, val label: String, val plural: String) {
    MOVIE(0, "Movie", "Movies"),
    SERIES(1, "Series", "Series"),
    ;
    companion object { fun of(code: Int) = if (code == 1) SERIES else MOVIE }
}
