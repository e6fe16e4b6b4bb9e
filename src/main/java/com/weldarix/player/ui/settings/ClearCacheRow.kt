/*
 * Renders a settings row that clears the cache through the view model and reports the outcome as a
 * toast. Once the cacheBytes state holds a value, the subtitle also shows the cached size.
 */
package com.weldarix.player.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CleaningServices
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.weldarix.player.compat.Context
import com.weldarix.player.ui.components.SettingRow

/** Clear cache, showing the current cache size when known. */
internal class ClearCacheRow(
    private val viewModel: SettingsViewModel,
    private val context: Context,
    private val cacheBytes: State<Long?>,
) {
    @Composable
    fun LazyItemScope.Render() {
        // When cacheBytes is null, the let yields null and orEmpty adds nothing, so only the fixed
        // text shows. A value of 0 still appends a size label. The message passed to clearCache's
        // callback is shown as a toast.
        SettingRow(
            title = "Clear cache",
            subtitle = "Channel logos and temporary files" +
                cacheBytes.value?.let { " · ${sizeLabel(it)}" }.orEmpty(),
            icon = Icons.Filled.CleaningServices,
            onClick = { viewModel.clearCache { context.toast(it) } },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
