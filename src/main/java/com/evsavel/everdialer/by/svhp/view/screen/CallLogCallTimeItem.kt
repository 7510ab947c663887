/*
 * Renders the call-time stat card inside a lazy list item, showing today's total call duration
 * with an orange timer icon at a fixed 110 dp width. Its delay of 180 is the largest of the four
 * stat cards' delays (0, 60, 120, 180).
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Timer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evsavel.everdialer.by.svhp.controller.CallLogViewModel
import com.evsavel.everdialer.by.svhp.modal.data.CallLogFilter

internal class CallLogCallTimeItem(
    private val totalDurationToday: Long,
    private val viewModel: CallLogViewModel,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Any total of zero or below shows "0s" rather than going through formatDuration, so 0 or
        // -5 both display "0s". Only positive totals are formatted. The click lambda is kept by
        // remember until viewModel changes.
        AnimatedStatCard(
            delayMs = 180,
            label = "Call Time",
            value = if (totalDurationToday > 0) formatDuration(totalDurationToday) else "0s",
            icon = Icons.Default.Timer,
            tint = ColorOrange,
            modifier = Modifier.width(110.dp),
            onClick = remember(viewModel) { { viewModel.setFilter(CallLogFilter.Incoming) } },
        )
    }
}
