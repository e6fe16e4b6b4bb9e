package com.weldarix.player.ui.settings

import androidx.compose.runtime.MutableState
import com.weldarix.player.data.db.PlaylistEntity

/** Opens the actions dialog (edit, refresh, refresh guide, delete) of one playlist. */
internal class OpenPlaylistAction(
    private val p: PlaylistEntity,
    private val dlg: MutableState<Dlg?>,
) : () -> Unit {
    override fun invoke() {
        dlg.value = Dlg.PlaylistActions(p)
    }
}
