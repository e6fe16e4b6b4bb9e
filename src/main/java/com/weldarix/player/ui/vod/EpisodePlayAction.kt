package com.weldarix.player.ui.vod

import com.weldarix.player.domain.Episode

internal class EpisodePlayAction(
    private val viewModel: VodDetailViewModel,
    private val episode: Episode,
    private val onPlay: () -> Unit,
) : () -> Unit {
    /**
     * onPlay runs only when playEpisode reports true.
     */
    override fun invoke() {
        if (viewModel.playEpisode(episode)) onPlay()
    }
}
