/*
 * Lists the settings dialogs as one sealed type, where cases without data are singleton data
 * objects and cases with context carry it as data class fields.
 */
package com.weldarix.player.ui.settings

import com.weldarix.player.data.db.PlaylistEntity
import com.weldarix.player.data.repository.Reminder

/**
 * Being sealed, a when over Dlg can be exhaustive without an else branch.
 */
internal sealed interface Dlg {
    data class PlaylistActions(val p: PlaylistEntity) : Dlg
    data class DeletePlaylist(val p: PlaylistEntity) : Dlg
    data object EpgInterval : Dlg
    data object TimeShift : Dlg
    data object Buffer : Dlg
    data object ContentLanguage : Dlg
    data object Decoder : Dlg
    data object UserAgent : Dlg
    data object SetPin : Dlg
    data class ConfirmPin(val first: String) : Dlg
    /**
     * Nests another Dlg in then, which may itself be any case.
     */
    data class VerifyPin(val then: Dlg) : Dlg
    data object PinOptions : Dlg
    data object Unlock : Dlg
    data object LockedGroups : Dlg
    data object HiddenGroups : Dlg
    data object HiddenChannels : Dlg
    data object About : Dlg
    data class ReminderActions(val r: Reminder) : Dlg
    data object Theme : Dlg
    data object TextSize : Dlg
}
