/*
 * Renders the outgoing-calls stat card for a lazy list item, showing today's outgoing count with a
 * green icon at 110 dp width and a delay of 120. Tapping it applies the Outgoing filter.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.CallMade
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evsavel.everdialer.by.svhp.controller.CallLogViewModel
import com.evsavel.everdialer.by.svhp.modal.data.CallLogFilter

internal class CallLogOutgoingItem(
    private val outgoingToday: Int,
    private val viewModel: CallLogViewModel,
) {
    @Composable
    fun LazyItemScope.Content() {
        // The count is shown exactly as given, including 0. The remembered click lambda is
        // recreated only when viewModel changes, so recomposition passes the same instance.
        AnimatedStatCard(
            delayMs = 120,
            label = "Outgoing",
            value = outgoingToday.toString(),
            icon = Icons.AutoMirrored.Filled.CallMade,
            tint = ColorGreen,
            modifier = Modifier.width(110.dp),
            onClick = remember(viewModel) { { viewModel.setFilter(CallLogFilter.Outgoing) } },
        )
    }
}
