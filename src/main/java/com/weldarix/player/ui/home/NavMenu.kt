/*
 * Draws the app's navigation chrome in two forms: a side rail that widens into a labelled panel,
 * and a bottom bar. Both build their primary entries from Section.entries and then add fixed
 * Search and Settings items. Choices go back through callbacks; neither form stores which section
 * is selected. In the rail, local focus and hover state produce one expanded flag, with
 * InputTracker.mouse deciding which of the two counts. That flag sets the width, the scrim, the
 * clock and each RailItem's layout. Every entry in both forms is a FocusableCard.
 */
package com.weldarix.player.ui.home

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.weldarix.player.compat.InputTracker
import com.weldarix.player.ui.components.FocusableCard
import com.weldarix.player.ui.components.formatTime
import com.weldarix.player.ui.components.rememberNow
import com.weldarix.player.ui.theme.AppColors

/**
 * The rail animates between these two widths. Collapsed, the 12 dp side padding leaves each card
 * 52 dp wide, which is exactly the 24 dp icon plus 14 dp of padding on each side.
 */
val RAIL_COLLAPSED = 76.dp
private val RAIL_EXPANDED = 240.dp

@Composable
fun NavRail(
    section: Section,
    onSection: (Section) -> Unit,
    onSearch: () -> Unit,
    onSettings: () -> Unit,
    focusRequester: FocusRequester,
    modifier: Modifier = Modifier,
    onFocusedChange: (Boolean) -> Unit = {},
) {
    var focused by remember { mutableStateOf(false) }
    var hovered by remember { mutableStateOf(false) }
    // In mouse mode only hover opens the rail, so focus inside it does not hold it open. Otherwise
    // hover is ignored and focus anywhere in the column decides.
    val expanded = if (InputTracker.mouse) hovered else focused
    // Changes to expanded are animated rather than jumping between the two widths.
    val width by animateDpAsState(if (expanded) RAIL_EXPANDED else RAIL_COLLAPSED, label = "rail")
    // This refreshed value feeds the clock, which is shown only while the rail is expanded.
    val now = rememberNow(30_000L)
    // Read here so the drawBehind lambda below can use it.
    val divider = AppColors.divider
    // The scrim is much lighter over a light theme (0.35 alpha) than over a dark one (0.85).
    val scrim = if (AppColors.isLight) 0.35f else 0.85f

    Box(modifier.fillMaxHeight()) {
        // While the rail is open, darken the content beside it with a
        // horizontal scrim that fades out to the right.
        if (expanded) {
            // Drawn before the Column, so it sits underneath the rail. It spans 240 + 260 = 500
            // dp, fading from the scrim alpha at the left edge to transparent at 500 dp.
            Box(
                Modifier
                    .fillMaxHeight()
                    .width(RAIL_EXPANDED + 260.dp)
                    .background(
                        Brush.horizontalGradient(
                            listOf(Color.Black.copy(alpha = scrim), Color.Transparent),
                        ),
                    ),
            )
        }
        // The modifier order matters. Focus and pointer modifiers come before padding, so the
        // whole rail, including its padded margins, reacts to focus and hover.
        Column(
            Modifier
                .fillMaxHeight()
                .width(width)
                .background(if (expanded) AppColors.surface.copy(alpha = 0.98f) else AppColors.background)
                .drawBehind {
                    // The 1 dp divider is drawn only at the right edge of the collapsed rail; the
                    // expanded rail uses its surface colour to stand out instead.
                    if (!expanded) {
                        drawLine(
                            color = divider,
                            start = Offset(size.width, 0f),
                            end = Offset(size.width, size.height),
                            strokeWidth = 1.dp.toPx(),
                        )
                    }
                }
                .onFocusChanged { state ->
                    focused = state.hasFocus
                    // The parent is told about focus even in mouse mode, where focus does not
                    // drive expansion.
                    onFocusedChange(state.hasFocus)
                }
                .onPointerEvent(PointerEventType.Enter) { hovered = true }
                .onPointerEvent(PointerEventType.Exit) { hovered = false }
                .padding(horizontal = 12.dp, vertical = 24.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Row(
                Modifier.height(44.dp).fillMaxWidth().padding(start = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppMark()
                // When collapsed, only the app mark is shown; the clock and its spacer appear on
                // expansion.
                if (expanded) {
                    Spacer(Modifier.width(14.dp))
                    Text(
                        formatTime(now),
                        style = MaterialTheme.typography.titleLarge,
                        color = AppColors.onSurface,
                    )
                }
            }
            Spacer(Modifier.height(12.dp))
            // Only the currently selected entry carries focusRequester, so a request through it
            // lands on the active section.
            Section.entries.forEach { s ->
                RailItem(
                    icon = s.icon,
                    label = s.label,
                    expanded = expanded,
                    selected = s == section,
                    onClick = { onSection(s) },
                    modifier = if (s == section) Modifier.focusRequester(focusRequester) else Modifier,
                )
            }
            // The weighted spacer takes the remaining height, pushing Search and Settings to the
            // bottom of the rail.
            Spacer(Modifier.weight(1f))
            // Search and Settings are never drawn as selected.
            RailItem(Icons.Filled.Search, "Search", expanded, false, onSearch)
            RailItem(Icons.Filled.Settings, "Settings", expanded, false, onSettings)
        }
    }
}

@Composable
private fun RailItem(
    icon: ImageVector,
    label: String,
    expanded: Boolean,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The outer Box lets the selection bar overlay the card without taking part in its layout.
    Box(Modifier.fillMaxWidth()) {
        // The card highlights selection only when expanded; the collapsed rail shows the side bar
        // below instead.
        FocusableCard(onClick = onClick, modifier = modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp),
            selected = selected && expanded) {
            Row(Modifier.padding(horizontal = 14.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    icon,
                    contentDescription = label,
                    modifier = Modifier.size(24.dp),
                    tint = when {
                        // The tint rules are checked in order. Expanded takes the card's content
                        // colour, whatever the selection; collapsed uses the accent for the
                        // selected item and the dim colour otherwise.
                        expanded -> LocalContentColor.current
                        selected -> AppColors.accent
                        else -> AppColors.onSurfaceDim
                    },
                )
                if (expanded) {
                    Spacer(Modifier.width(16.dp))
                    Text(label, style = MaterialTheme.typography.titleMedium, maxLines = 1,
                        overflow = TextOverflow.Ellipsis)
                }
            }
        }
        // Fill bar
        if (selected && !expanded) {
            // The -12 dp offset cancels the rail column's horizontal padding, so the 4 by 26 dp
            // bar sits flush against the rail's left edge, vertically centred on the item.
            Box(
                Modifier.align(Alignment.CenterStart).offset(x = -12.dp)
                    .width(4.dp).height(26.dp)
                    .background(AppColors.accent, RoundedCornerShape(topEnd = 3.dp, bottomEnd = 3.dp)),
            )
        }
    }
}

@Composable
private fun AppMark() {
    // Infinite offsets stretch the gradient from the bottom-left corner to the top-right corner of
    // whatever area it fills.
    val brush = Brush.linearGradient(
        listOf(Color(0xFF132144), Color(0xFF22559F), Color(0xFF338AFA)),
        start = Offset(0f, Float.POSITIVE_INFINITY), end = Offset(Float.POSITIVE_INFINITY, 0f),
    )
    Box(
        Modifier.size(36.dp).background(brush, RoundedCornerShape(10.dp)),
        contentAlignment = Alignment.Center,
    ) {
        // The two white shapes are centred in the tile. The 20 by 14 dp block is raised 2 dp, and
        // the 10 by 2 dp strip is lowered 8 dp beneath it.
        Box(Modifier.offset(y = (-2).dp).size(20.dp, 14.dp).background(Color.White, RoundedCornerShape(3.dp)))
        Box(Modifier.offset(y = 8.dp).size(10.dp, 2.dp).background(Color.White, RoundedCornerShape(1.dp)))
    }
}

// ─── Mobile bottom nav ───
@Composable
fun BottomNavBar(
    section: Section,
    onSection: (Section) -> Unit,
    onSearch: () -> Unit,
    onSettings: () -> Unit,
) {
    // The inset padding keeps the items clear of the system navigation bar, while the surface
    // colour fills in behind it.
    Row(
        Modifier.fillMaxWidth().background(AppColors.surface)
            .windowInsetsPadding(WindowInsets.navigationBars)
            .padding(horizontal = 4.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
    ) {
        // Entries follow the same order as the rail: sections first, then Search and Settings.
        Section.entries.forEach { s ->
            BottomItem(s.icon, s.label, s == section) { onSection(s) }
        }
        BottomItem(Icons.Filled.Search, "Search", false, onSearch)
        BottomItem(Icons.Filled.Settings, "Settings", false, onSettings)
    }
}

@Composable
private fun RowScope.BottomItem(icon: ImageVector, label: String, selected: Boolean, onClick: () -> Unit) {
    // Every item has weight 1, so all items split the row width equally whatever their label
    // length.
    FocusableCard(onClick = onClick, modifier = Modifier.weight(1f), shape = RoundedCornerShape(10.dp)) {
        Column(Modifier.fillMaxWidth().padding(vertical = 6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // No content description is set because the label text directly below names the item.
            Icon(icon, null, modifier = Modifier.size(24.dp), tint = if (selected) AppColors.accent else AppColors.onSurfaceDim)
            Text(
                label, style = MaterialTheme.typography.labelSmall, maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                color = if (selected) AppColors.accent else AppColors.onSurfaceDim,
            )
        }
    }
}
