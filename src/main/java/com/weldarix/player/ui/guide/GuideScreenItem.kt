/*
 * Draws one group as a card in the guide's group list. The card shows as selected when its group
 * equals the current value of the group state, and a click writes that group into viewModel.group.
 */
package com.weldarix.player.ui.guide

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.weldarix.player.domain.GroupKey
import com.weldarix.player.ui.components.FocusableCard

// Cartão de um grupo na lista de grupos do guia
@Composable
private fun LazyItemScope.GuideScreenItem(
    items: List<GroupKey>,
    index: Int,
    viewModel: GuideViewModel,
    group: State<GroupKey?>,
) {
    val g = items[index]
    // Selection uses equals, not identity, so a separate but equal GroupKey also shows as
    // selected.
    FocusableCard(
        selected = g == group.value,
        onClick = { viewModel.group.value = g },
    ) {
        Text(
            text = g.label,
            style = MaterialTheme.typography.labelLarge,
            maxLines = 1,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
        )
    }
}
