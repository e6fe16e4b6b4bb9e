/*
 * Reads timeShiftHours from the settings State during composition, so the subtitle follows that
 * state. The click only writes Dlg.TimeShift into the shared dialog state, and whoever observes
 * that state shows the dialog.
 */
package com.weldarix.player.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.weldarix.player.data.repository.AppSettings
import com.weldarix.player.ui.components.SettingRow

/**
 * Settings row showing the current guide time shift; tapping it opens the
 * time-shift dialog.
 */
@Composable
internal fun LazyItemScope.TimeShiftSettingItem(
    dlgState: MutableState<Dlg?>,
    settingsState: State<AppSettings>
) {
    // The click lambda is remembered without keys, so it keeps the first dlgState it captured even
    // if another state object is passed later.
    SettingRow(
        title = "Guide time shift",
        onClick = remember { { dlgState.value = Dlg.TimeShift } },
        modifier = Modifier.fillMaxWidth(),
        subtitle = shiftLabel(settingsState.value.timeShiftHours) +
                "  (corrects guides in the wrong time zone)",
        icon = Icons.Filled.DateRange
    )
}
