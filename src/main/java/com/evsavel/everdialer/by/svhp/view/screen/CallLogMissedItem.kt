/*
 * Renders the missed-calls stat card for a lazy list item at 110 dp width, with a red missed-call
 * icon and a delay of 60. Tapping it switches the view model to the Missed filter. The click
 * lambda is kept by remember until viewModel changes.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.CallMissed
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evsavel.everdialer.by.svhp.controller.CallLogViewModel
import com.evsavel.everdialer.by.svhp.modal.data.CallLogFilter

internal class CallLogMissedItem(
    private val missedToday: Int,
    private val viewModel: CallLogViewModel,
) {
    @Composable
    fun LazyItemScope.Content() {
        // The background depends on the count. With missedToday = 0 it uses surfaceContainerLow.
        // With any positive count, such as 3, it uses errorContainer at 0.6 alpha, so days with
        // missed calls stand out.
        AnimatedStatCard(
            delayMs = 60,
            label = "Missed",
            value = missedToday.toString(),
            icon = Icons.AutoMirrored.Filled.CallMissed,
            tint = ColorRed,
            modifier = Modifier.width(110.dp),
            containerColor = if (missedToday > 0) MaterialTheme.colorScheme.errorContainer.copy(
                alpha = 0.6f
            ) else MaterialTheme.colorScheme.surfaceContainerLow,
            onClick = remember(viewModel) { { viewModel.setFilter(CallLogFilter.Missed) } },
        )
    }
}
