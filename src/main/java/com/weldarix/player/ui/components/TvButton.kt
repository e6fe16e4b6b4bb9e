/*
 * Provides three controls built on focusSurface: a labelled TvButton, a round IconAction and a
 * pill-shaped AppChip. Each picks its fill and text colours from whether it is primary or
 * selected, so the label contrasts with its background. Only TvButton holds a FocusRequester; it
 * uses it to take the focus on first composition when autoFocus is set.
 */
package com.weldarix.player.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.weldarix.player.ui.theme.AppColors

/**
 * A button for remote, keyboard and mouse: the accent fill when [primary], a raised surface
 * otherwise; dimmed and inert when not [enabled]. [autoFocus] takes the focus when it appears.
 */
@Composable
fun TvButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    primary: Boolean = false,
    enabled: Boolean = true,
    autoFocus: Boolean = false,
) {
    // Always attached to the chain, whether or not autoFocus asks for the focus.
    val focus = remember { FocusRequester() }
    // One colour serves both the icon tint and the label: onAccent over the accent fill, onSurface
    // over the raised surface.
    val content = if (primary) AppColors.onAccent else AppColors.onSurface
    // focusRequester comes before focusSurface, so it reaches the focusable node that
    // combinedClickable creates. alpha dims the fill and the text alike to 50% when disabled, and
    // enabled = false also stops the click.
    Row(
        modifier
            .focusRequester(focus)
            .alpha(if (enabled) 1f else 0.5f)
            .focusSurface(RoundedCornerShape(10.dp), if (primary) AppColors.accent else AppColors.surfaceRaised, onClick, enabled = enabled)
            .padding(horizontal = 18.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 20dp icon and its 8dp gap appear together or not at all.
        icon?.let {
            Icon(it, contentDescription = null, modifier = Modifier.size(20.dp), tint = content)
            Spacer(Modifier.width(8.dp))
        }
        // maxLines = 1 keeps every button one line high; a long label is cut instead of wrapping.
        Text(label, color = content, style = MaterialTheme.typography.labelLarge, maxLines = 1)
    }
    // requestFocus throws while the requester is not attached yet; that failure is dropped.
    if (autoFocus) LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
}

/** A round icon-only button; [contentDescription] names it for accessibility. */
@Composable
fun IconAction(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The padding comes after focusSurface, so the 10dp sits inside the circle; with the 24dp
    // icon, the button is 44dp across.
    Box(
        modifier.focusSurface(CircleShape, AppColors.surfaceRaised, onClick).padding(10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription, modifier = Modifier.size(24.dp), tint = AppColors.onSurface)
    }
}

/** A pill-shaped choice, filled with the accent while [selected]. */
@Composable
fun AppChip(
    selected: Boolean,
    onClick: () -> Unit,
    label: String,
    modifier: Modifier = Modifier,
) {
    // RoundedCornerShape(50) gives corners of 50 percent, which makes a pill at any chip width.
    // While selected, the fill and text swap to accent and onAccent.
    Text(
        label,
        modifier = modifier
            .focusSurface(RoundedCornerShape(50), if (selected) AppColors.accent else AppColors.surfaceRaised, onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        color = if (selected) AppColors.onAccent else AppColors.onSurface,
        style = MaterialTheme.typography.labelLarge,
        maxLines = 1,
    )
}
