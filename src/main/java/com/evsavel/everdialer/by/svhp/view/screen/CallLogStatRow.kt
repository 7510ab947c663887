/*
 * Shows a horizontally scrolling row of up to four cards for today's statistics. Each card appears
 * only when its show flag is true. Every card is a fixed-width AnimatedStatCard, and tapping it
 * sets a call log filter on the view model, so the row also works as a set of filter shortcuts.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.CallMade
import androidx.compose.material.icons.automirrored.filled.CallMissed
import androidx.compose.material.icons.automirrored.filled.CallReceived
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evsavel.everdialer.by.svhp.controller.CallLogViewModel
import com.evsavel.everdialer.by.svhp.modal.data.CallLogFilter

@Composable
fun CallLogStatRow(
    showToday: Boolean,
    totalToday: Int,
    viewModel: CallLogViewModel,
    showMissed: Boolean,
    missedToday: Int,
    showOutgoing: Boolean,
    outgoingToday: Int,
    showCallTime: Boolean,
    totalDurationToday: Long,
) {
    // LazyRow scrolls sideways once the 110 dp cards and 10 dp gaps are wider than the space left
    // inside the 16 dp side padding.
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // A hidden card adds no item at all. The remaining cards close up but keep their own fixed
        // delays instead of being renumbered.
        if (showToday) {
            item {
                // The lambda is remembered with viewModel as its key. The same instance therefore
                // survives recomposition and is rebuilt only when a different view model is
                // passed, so onClick does not change on every recomposition.
                val onClick = remember(viewModel) { {
                    viewModel.setFilter(CallLogFilter.All)
                } }
                AnimatedStatCard(
                    delayMs = 0,
                    label = "Today",
                    value = "$totalToday",
                    icon = Icons.AutoMirrored.Filled.CallReceived,
                    tint = ColorBlue,
                    modifier = Modifier.width(110.dp),
                    onClick = onClick
                )
            }
        }
        if (showMissed) {
            item {
                // Only a nonzero missed count tints the card with the error container at alpha
                // 0.6. For example, 3 missed calls give the tinted background, while 0 gives the
                // ordinary low surface container.
                val missedBg =
                    if (missedToday > 0) MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.6f)
                    else MaterialTheme.colorScheme.surfaceContainerLow
                val onClick = remember(viewModel) { {
                    viewModel.setFilter(CallLogFilter.Missed)
                } }
                // Delays of 0, 60, 120 and 180 ms follow card order, so when all four cards are
                // shown the call time card starts 180 ms after the first.
                AnimatedStatCard(
                    delayMs = 60,
                    label = "Missed",
                    value = "$missedToday",
                    icon = Icons.AutoMirrored.Filled.CallMissed,
                    tint = ColorRed,
                    containerColor = missedBg,
                    modifier = Modifier.width(110.dp),
                    onClick = onClick
                )
            }
        }
        if (showOutgoing) {
            item {
                val onClick = remember(viewModel) { {
                    viewModel.setFilter(CallLogFilter.Outgoing)
                } }
                AnimatedStatCard(
                    delayMs = 120,
                    label = "Outgoing",
                    value = "$outgoingToday",
                    icon = Icons.AutoMirrored.Filled.CallMade,
                    tint = ColorGreen,
                    modifier = Modifier.width(110.dp),
                    onClick = onClick
                )
            }
        }
        if (showCallTime) {
            item {
                val onClick = remember(viewModel) { {
                    viewModel.setFilter(CallLogFilter.Incoming)
                } }
                // A total of zero or less shows the literal "0s" without calling formatDuration;
                // only a positive total is formatted.
                AnimatedStatCard(
                    delayMs = 180,
                    label = "Call Time",
                    value = if (totalDurationToday > 0) formatDuration(totalDurationToday) else "0s",
                    icon = Icons.Default.Timer,
                    tint = ColorOrange,
                    modifier = Modifier.width(110.dp),
                    onClick = onClick
                )
            }
        }
    }
}
