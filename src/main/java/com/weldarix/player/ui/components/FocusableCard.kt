/*
 * Supplies the clickable surface that buttons, cards and rows share, plus two components built on
 * it. focusSurface keeps one interaction source per call site, reads its focused and hovered
 * state, and hands that same source to combinedClickable, so clicks, focus and hover all report to
 * one place. FocusableCard wraps content in that surface and sets its content colour. SettingRow
 * lays out an icon, a title, a subtitle and a trailing slot inside a FocusableCard.
 */
package com.weldarix.player.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import com.weldarix.player.ui.theme.AppColors

/**
 * A clickable rounded surface: filled with [color], ringed while focused by the keyboard or remote
 * (faintly while the mouse hovers), optionally scaled up while focused, with the hand cursor.
 */
@Composable
internal fun Modifier.focusSurface(
    shape: Shape,
    color: Color,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)? = null,
    enabled: Boolean = true,
    focusScale: Float = 1f,
): Modifier {
    // Remembered so the source survives recomposition. The same instance must reach
    // combinedClickable below; otherwise focused and hovered would never change.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    val hovered by interaction.collectIsHoveredAsState()
    // Focus wins over hover, so a focused item under the mouse still gets the full ring. With
    // neither, the 2dp border is still drawn, but transparent, so the item's size does not shift
    // when the ring appears.
    val ring = when {
        focused -> AppColors.onSurface
        hovered -> AppColors.onSurface.copy(alpha = 0.3f)
        else -> Color.Transparent
    }
    // graphicsLayer scales everything after it, ring included; with the default focusScale of 1,
    // focus changes nothing in size. Clip precedes background so the fill takes the shape, and the
    // border is drawn over the fill. indication is null, so the ring is the only focus and press
    // feedback.
    return this
        .graphicsLayer { if (focused) { scaleX = focusScale; scaleY = focusScale } }
        .clip(shape)
        .background(color)
        .border(2.dp, ring, shape)
        .combinedClickable(
            interactionSource = interaction,
            indication = null,
            enabled = enabled,
            onLongClick = onLongClick,
            onClick = onClick,
        )
        .pointerHoverIcon(PointerIcon.Hand)
}

/**
 * A focusable card holding [content]; a selected card is filled with the selection colour.
 */
@Composable
fun FocusableCard(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(12.dp),
    containerColor: Color = AppColors.surface,
    selected: Boolean = false,
    focusScale: Float = 1f,
    content: @Composable () -> Unit,
) {
    // A selected card takes AppColors.selected instead of containerColor. No onLongClick is
    // passed, so a FocusableCard has no long-press action.
    Box(modifier.focusSurface(shape, if (selected) AppColors.selected else containerColor, onClick, focusScale = focusScale)) {
        // Content that reads LocalContentColor, such as an Icon without a tint, picks up
        // onSurface.
        CompositionLocalProvider(LocalContentColor provides AppColors.onSurface) { content() }
    }
}

/**
 * A settings-style row: optional leading icon, the title with a line of detail under it, and an
 * optional trailing element (a switch, a value).
 */
@Composable
fun SettingRow(
    title: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    icon: ImageVector? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    FocusableCard(onClick, modifier) {
        Row(Modifier.padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The icon and its 16dp spacer come together, so without an icon the title starts
            // right at the padding.
            icon?.let {
                Icon(it, contentDescription = null, modifier = Modifier.size(24.dp), tint = AppColors.onSurfaceDim)
                Spacer(Modifier.width(16.dp))
            }
            // weight(1f) lets the title column take the leftover width, which pushes any trailing
            // element to the row's end.
            Column(Modifier.weight(1f)) {
                Text(title, color = AppColors.onSurface, style = MaterialTheme.typography.titleSmall)
                subtitle?.let {
                    Text(it, color = AppColors.onSurfaceDim, style = MaterialTheme.typography.bodySmall)
                }
            }
            // The spacer is added only with a trailing element, so a row without one has no empty
            // gap at its end.
            trailing?.let {
                Spacer(Modifier.width(12.dp))
                it()
            }
        }
    }
}
