/*
 * Renders a channel search screen. A text field writes into the view model's query, and the view
 * model's results and programs flows decide what appears below it. A status line sits above the
 * list and depends on whether the query is blank and whether any channel came back. Each row pairs
 * its channel with a programme from the programs map and hands the channel to onPlay when chosen.
 */
package com.weldarix.player.ui.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.weldarix.player.data.repository.EpgRepository
import com.weldarix.player.di.hiltViewModel
import com.weldarix.player.domain.Channel
import com.weldarix.player.ui.components.ChannelRow
import com.weldarix.player.ui.components.TvTextField
import com.weldarix.player.ui.components.rememberNow
import com.weldarix.player.ui.theme.AppColors
import com.weldarix.player.ui.theme.isCompact
import com.weldarix.player.ui.theme.screenPadding

/**
 * Channel search. Each result shows its programme looked up from the EPG data
 * by playlist and EPG id.
 */
@Composable
fun SearchScreen(
    onPlay: (Channel) -> Unit,
    onBack: () -> Unit,
    viewModel: SearchViewModel = hiltViewModel(),
) {
    // These are collected with lifecycle awareness, so the screen stops updating from them while
    // it is not at least started.
    val query by viewModel.query.collectAsStateWithLifecycle()
    val results by viewModel.results.collectAsStateWithLifecycle()
    val programs by viewModel.programs.collectAsStateWithLifecycle()
    // One time value is shared by every row, so all rows judge their programme against the same
    // moment.
    val now = rememberNow(30_000L)

    Column(Modifier.fillMaxSize().screenPadding()) {
        Text("Search channels", color = AppColors.onSurface, style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(12.dp))
        // Each edit goes straight into viewModel.query, and the field's shown value comes back
        // through the collected query. It spans the full width on compact screens and 60%
        // otherwise.
        TvTextField(
            value = query,
            onValueChange = { viewModel.query.value = it },
            label = "",
            placeholder = "Type a channel name",
            modifier = Modifier.fillMaxWidth(if (isCompact()) 1f else 0.6f),
        )
        Spacer(Modifier.height(16.dp))

        // A blank query shows no status text, and a query with no matches quotes itself in a
        // message. Otherwise the line shows a count, singular only for exactly one: 1 gives "1
        // result" and 3 gives "3 results".
        when {
            query.isBlank() -> {
            }

            results.isEmpty() -> Text(
                "No channels match \"$query\"",
                color = AppColors.onSurfaceDim,
                style = MaterialTheme.typography.bodyLarge,
            )

            else -> {
                Text(
                    "${results.size} result${if (results.size == 1) "" else "s"}",
                    color = AppColors.onSurfaceDim,
                    style = MaterialTheme.typography.labelMedium,
                )
                Spacer(Modifier.height(8.dp))
            }
        }

        // The list sits outside the when, so it renders whatever results holds in every branch.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Channel ids are the item keys, so they must be unique within results, because
            // LazyColumn rejects duplicate keys.
            items(
                results,
                key = { it.id },
            ) { ch ->
                val program = ch.epgId?.let { programs[EpgRepository.key(ch.playlistId, it)] }
                // The programme is looked up by playlist id together with EPG id. A channel with
                // no EPG id, or with no matching entry, gets null. Click and long click both start
                // playback.
                ChannelRow(
                    channel = ch,
                    program = program,
                    now = now,
                    onClick = { onPlay(ch) },
                    onLongClick = { onPlay(ch) },
                )
            }
        }
    }
}
