/*
 * Header item for a lazy channel list. It shows the title in dimmed titleMedium text, padded at
 * the start and bottom.
 */
package com.weldarix.player.ui.player

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.weldarix.player.domain.Channel
import com.weldarix.player.ui.theme.AppColors

private class MiniChannelListTitle(private val channels: List<Channel>, private val title: String) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // An empty channel list appends the suffix, so a title of "Recents" reads "Recents: none
        // yet"; the scope argument is unused.
        val text = if (channels.isEmpty()) title + ": none yet" else title
        Text(
            text, Modifier.padding(start = 8.dp, bottom = 6.dp), AppColors.onSurfaceDim,
            style = MaterialTheme.typography.titleMedium
        )
    }
}
