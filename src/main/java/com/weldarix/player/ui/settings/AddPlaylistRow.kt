/*
 * Renders the settings entry that starts adding a playlist and forwards clicks to the supplied
 * callback. At composition time it reads the licence and the current playlist list to decide
 * whether to attach the shared first-focus requester. As a result, this row is the focus target
 * only when there is no licence and no playlists.
 */
package com.weldarix.player.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.weldarix.player.data.db.PlaylistEntity
import com.weldarix.player.data.license.Licence
import com.weldarix.player.ui.components.SettingRow

/** Add playlist; takes initial focus when unlicensed and no playlists exist. */
internal class AddPlaylistRow(
    private val onAddPlaylist: () -> Unit,
    private val licence: Licence?,
    private val first: FocusRequester,
    private val playlists: State<List<PlaylistEntity>>,
) {
    @Composable
    fun LazyItemScope.Render() {
        // The requester is attached only when licence is null and playlists.value is empty. With
        // any licence or even one playlist, the row gets a plain Modifier. Reading playlists.value
        // here makes the row recompose when the list changes.
        SettingRow(
            title = "Add playlist",
            icon = Icons.Filled.Add,
            onClick = onAddPlaylist,
            modifier = Modifier
                .fillMaxWidth()
                .then(if (licence == null && playlists.value.isEmpty()) Modifier.focusRequester(first) else Modifier),
        )
    }
}
