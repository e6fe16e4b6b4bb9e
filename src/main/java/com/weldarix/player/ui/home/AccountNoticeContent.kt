/*
 * Shows the account notice as one lazy-list item, passing the account status and a retry callback
 * bound to the view model.
 */
package com.weldarix.player.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.weldarix.player.data.repository.AccountStatus

/**
 * Compose content provider for the account notice banner section.
 */
internal class AccountNoticeContent(
    private val account: AccountStatus,
    private val viewModel: DashboardViewModel,
) {

    @Composable
    operator fun LazyItemScope.invoke() {
        // Keyed on viewModel, so recomposition reuses one lambda until the view model changes.
        val onRetry: () -> Unit = remember(viewModel) { { viewModel.retry() } }

        AccountNotice(
            account = account,
            onRetry = onRetry,
        )
    }
}
