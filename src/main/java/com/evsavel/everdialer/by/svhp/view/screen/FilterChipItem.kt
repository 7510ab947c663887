/*
 * Draws the chip for one lazy-list index and can be passed wherever a lazy row expects item
 * content. A chip counts as selected when the shared selectedFilter state equals its filter. Its
 * click handler is built from that same state, the view model and previousFilterIndex, and its
 * label color animates.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.animation.animateColorAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

import com.evsavel.everdialer.by.svhp.controller.CallLogViewModel
import com.evsavel.everdialer.by.svhp.modal.data.CallLogFilter

/** Item content for the call log filter row: one chip per filter, highlighted when selected. */
class FilterChipItem(
    private val filters: List<CallLogFilter>,
    private val viewModel: CallLogViewModel,
    private val selectedFilter: State<CallLogFilter>,
    private val previousFilterIndex: MutableIntState,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall within filters, or this throws IndexOutOfBoundsException.
        val filter = filters[index]
        val selected = selectedFilter.value == filter
        // Keyed on viewModel and filter, so the handler is rebuilt only when either changes; it
        // gets every CallLogFilter entry rather than the displayed list.
        val onClick = remember(viewModel, filter) { CallLogFilterClick(CallLogFilter.entries, viewModel, filter, selectedFilter, previousFilterIndex) }
        // Moves toward onPrimaryContainer when selected and onSurfaceVariant otherwise; the label
        // gets the State itself, so it can follow the animation frame by frame.
        val labelColor = animateColorAsState(if (selected) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onSurfaceVariant, label = "chipLabel")
        FilterChip(
            selected = selected,
            onClick = onClick,
            label = { CallLogFilterLabel(filter, labelColor).Content() },
            shape = RoundedCornerShape(50.dp),
            colors =
                FilterChipDefaults.filterChipColors(
                    selectedContainerColor = MaterialTheme.colorScheme.primaryContainer,
                    selectedLabelColor = MaterialTheme.colorScheme.onPrimaryContainer,
                ),
        )
    }
}
