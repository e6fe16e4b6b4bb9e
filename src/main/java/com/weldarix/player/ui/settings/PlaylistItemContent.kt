/*
 * Draws one playlist entry of an untyped lazy-list item list as a settings row. Clicking it hands
 * the playlist and the shared dialog state to OpenPlaylistAction.
 */
package com.weldarix.player.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistPlay
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.weldarix.player.data.db.PlaylistEntity
import com.weldarix.player.data.license.Licence
import com.weldarix.player.ui.components.SettingRow

/**
 * Row content for one playlist. Without a licence, the first playlist gets
 * the initial focus requester.
 */
internal class PlaylistItemContent(
    private val items: List<Any>,
    private val licence: Licence?,
    private val firstRequester: FocusRequester,
    private val playlists: State<List<PlaylistEntity>?>,
    private val dlgState: MutableState<Dlg?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws ClassCastException unless this index holds a PlaylistEntity, so only
        // playlist indices may be passed in.
        val p = items[index] as PlaylistEntity
        // Managed playlists show a fixed title instead of their own name. The first row is found
        // by comparing p with == against the first entry of the live playlists state, not the
        // items list. The click action is remembered per playlist, so it is rebuilt only when p
        // changes.
        SettingRow(
            title = if (p.managed) "OpenTV subscription" else p.name,
            subtitle = playlistSubtitle(p),
            icon = Icons.AutoMirrored.Filled.PlaylistPlay,
            modifier = Modifier.fillMaxWidth().then(
                if (licence == null && p == playlists.value?.firstOrNull())
                    Modifier.focusRequester(firstRequester) else Modifier
            ),
            onClick = remember(p) { OpenPlaylistAction(p, dlgState) }
        )
    }
}
