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

/** The click action of an episode card: queue the episode, then play. */
internal fun episodeClickHandler(viewModel: VodDetailViewModel, episode: Episode, onPlay: () -> Unit): () -> Unit =
    EpisodePlayAction(viewModel, episode, onPlay)
