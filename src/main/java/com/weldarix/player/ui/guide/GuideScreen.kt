package com.weldarix.player.ui.guide

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldarix.player.domain.Channel
import com.weldarix.player.domain.GroupKey
import com.weldarix.player.ui.components.AppChip
import com.weldarix.player.ui.components.FullScreenMessage
import com.weldarix.player.ui.components.formatTime
import com.weldarix.player.ui.components.rememberNow
import com.weldarix.player.ui.theme.AppColors
import com.weldarix.player.ui.theme.isCompact
import com.weldarix.player.ui.theme.screenPadding

private const val MINUTE = 60_000L
/**
 * 30 × 60,000 = 1,800,000 ms; alignDown uses floorMod so times before the epoch still round down.
 */
private const val HALF_HOUR = 30 * MINUTE

/** Dp per minute of programme time. */
internal val DP_PER_MINUTE = 5.dp

private val ROW_HEIGHT = 56.dp
private val CHANNEL_COL = 230.dp

/** Aligns [t] down to the nearest half-hour boundary. */
internal fun alignDown(t: Long): Long = t - Math.floorMod(t, HALF_HOUR)

/**
 * TV guide: channels vertically, time horizontally.
 */
@Composable
fun GuideScreen(
    onPlay: (Channel, GroupKey?) -> Unit,
    onBack: () -> Unit,
    viewModel: GuideViewModel = hiltViewModel(),
) {
    val catalog by viewModel.catalog.collectAsStateWithLifecycle()
    val group by viewModel.group.collectAsStateWithLifecycle()
    viewModel.programs.collectAsStateWithLifecycle()
    val nowMs = rememberNow(30_000L)
    // While the catalog is null nothing is drawn and the focus effect below is not yet registered,
    // so focus is first requested when the catalog arrives.
    val cat = catalog ?: return
    // Filtering runs again only when the catalog or the selected group changes.
    val channels: List<Channel> = remember(cat, group) { cat.channelsFor(group) }
    val gridFocus = remember { FocusRequester() }

    viewModel.origin
    viewModel.end

    Column(
        modifier = Modifier.fillMaxSize().screenPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.padding(bottom = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The title is shown only on wider screens.
            if (!isCompact()) {
                Text(
                    "TV Guide",
                    color = AppColors.onSurface,
                    style = MaterialTheme.typography.headlineSmall,
                )
                Spacer(Modifier.width(24.dp))
            }
            // Group chips; locked groups are left out.
            val groups = remember(cat) {
                // All and Favorites always lead the list; it is rebuilt only when the catalog
                // changes.
                listOf(GroupKey.All, GroupKey.Favorites) +
                    cat.groups.filterNot { cat.isLocked(it) }.map { GroupKey.Named(it) }
            }
            // Weight gives the chips the leftover width, keeping the clock at the far end.
            LazyRow(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                items(groups) { g ->
                    AppChip(selected = g == group, onClick = { viewModel.setGroup(g) }, label = g.label)
                }
            }
            // Current time label, shown only on wider screens.
            if (!isCompact()) {
                Spacer(Modifier.width(16.dp))
                Text(formatTime(nowMs), color = AppColors.onSurface, style = MaterialTheme.typography.titleLarge)
            }
        }

        if (channels.isEmpty()) {
            FullScreenMessage("No channels in this group")
        } else {
            // The group is passed along so playback knows which list the channel came from.
            GuideGrid(viewModel, channels, group, { ch -> onPlay(ch, group) }, gridFocus, Modifier.fillMaxSize())
        }
    }

    // Focus the grid on open so D-pad navigation works at once.
    LaunchedEffect(Unit) {
        // With an empty group the grid is not shown and the requester is attached to nothing, so
        // requestFocus can throw; runCatching keeps that from crashing the screen.
        runCatching { gridFocus.requestFocus() }
    }
}
