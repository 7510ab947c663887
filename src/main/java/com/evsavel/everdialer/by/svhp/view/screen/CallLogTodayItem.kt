/*
 * Renders the first stat card, with a delay of 0, showing today's total call count with a blue
 * icon at 110 dp width. Tapping it resets the view model to the All filter.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.CallReceived
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evsavel.everdialer.by.svhp.controller.CallLogViewModel
import com.evsavel.everdialer.by.svhp.modal.data.CallLogFilter

internal class CallLogTodayItem(
    private val totalToday: Int,
    private val viewModel: CallLogViewModel,
) {
    @Composable
    fun LazyItemScope.Content() {
        // totalToday is printed directly with toString. The click lambda is wrapped in remember
        // keyed on viewModel, so it survives recomposition until the view model instance changes.
        AnimatedStatCard(
            delayMs = 0,
            label = "Today",
            value = totalToday.toString(),
            icon = Icons.AutoMirrored.Filled.CallReceived,
            tint = ColorBlue,
            modifier = Modifier.width(110.dp),
            onClick = remember(viewModel) { { viewModel.setFilter(CallLogFilter.All) } },
        )
    }
}
