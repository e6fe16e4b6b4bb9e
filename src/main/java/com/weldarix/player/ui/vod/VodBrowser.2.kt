package com.weldarix.player.ui.vod

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.NewReleases
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.weldarix.player.ui.components.FocusableCard

private enum class Special { FAVORITES, RECENT, CONTINUE }
/**
 * A null count hides the number, and a null special shows no icon.
 */
private data class VodCategory(val id: String, val label: String, val count: Int?, val special: Special? = null)

// A card for one VOD category with an optional special icon, a label and a count.
@Composable
private fun CategoryCard(c: VodCategory, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    FocusableCard(onClick = onClick, selected = selected, modifier = modifier) {
        Row(modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            when (c.special) {
                Special.FAVORITES -> Icon(Icons.Filled.Star, null, Modifier.size(18.dp))
                Special.RECENT -> Icon(Icons.Filled.NewReleases, null, Modifier.size(18.dp))
                Special.CONTINUE -> Icon(Icons.Filled.History, null, Modifier.size(18.dp))
                null -> {}
            }
            // The gap is added only when an icon was drawn, so plain categories start flush.
            if (c.special != null) Spacer(Modifier.width(10.dp))
            // Weight with fill = false lets a long label shrink and ellipsize so the count after
            // it stays visible, without stretching a short label across the row.
            Text(c.label, modifier = Modifier.weight(1f, fill = false), overflow = TextOverflow.Ellipsis, maxLines = 1, style = MaterialTheme.typography.titleSmall)
            c.count?.let {
                Spacer(Modifier.width(10.dp))
                // Grouping follows the default locale, so 12345 shows as "12,345" under a US
                // locale.
                Text(java.text.NumberFormat.getIntegerInstance().format(it), style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}
