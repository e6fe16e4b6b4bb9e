package com.weldarix.player.ui.guide

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.weldarix.player.domain.GroupKey
import com.weldarix.player.ui.components.AppChip
import com.weldarix.player.ui.theme.AppColors
import com.weldarix.player.ui.theme.isCompact

@Composable
internal fun channelCol() = if (isCompact()) 112.dp else CHANNEL_COL

/** Vertical marker at the current time over the programme rows; hidden when outside the visible window. */
@Composable
internal fun NowLine(now: Long, origin: Long, offsetMinutes: Float, visibleMinutes: Int) {
    // Milliseconds since origin become minutes, less the scroll offset. For example, now 5,400,000
    // ms after origin with offsetMinutes 60 gives 30 minutes, which is 150 dp at 5 dp per minute.
    val minutesFromStart = (now - origin).toFloat() / 60_000f - offsetMinutes
    // Both ends are inclusive, so a time exactly at visibleMinutes still draws at the right edge.
    if (minutesFromStart < 0f || minutesFromStart > visibleMinutes) return
    // The start padding keeps the x offset measured from just past the channel column.
    Box(
        Modifier
            .padding(start = channelCol() + 4.dp)
            .offset(x = (DP_PER_MINUTE.value * minutesFromStart).dp)
            .width(2.dp)
            .fillMaxHeight()
            .background(AppColors.live),
    )
}

/** Fills the group row, one item per group keyed by its route. */
private fun LazyListScope.groupItems(
    groups: List<GroupKey>,
    vm: GuideViewModel,
    groupState: State<GroupKey?>,
) = items(
    groups,
    key = { it.route },
) { groupKey ->
    GroupTab(
        group = groupKey,
        selected = groupKey == groupState.value,
        onSelect = { vm.group.value = groupKey },
    )
}

/** One group chip of the group row. */
@Composable
internal fun GroupTab(group: GroupKey, selected: Boolean, onSelect: () -> Unit) =
    AppChip(selected = selected, onClick = onSelect, label = group.label)
