/*
 * Click handler that can be passed anywhere a () -> Unit is expected. It records where the current
 * filter sits among filterEntries in previousFilterIndex, then asks the view model to switch to
 * this handler's own filter.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State

import com.evsavel.everdialer.by.svhp.controller.CallLogViewModel
import com.evsavel.everdialer.by.svhp.modal.data.CallLogFilter

import kotlin.enums.EnumEntries

internal class CallLogFilterClick(
    private val filterEntries: EnumEntries<CallLogFilter>,
    private val viewModel: CallLogViewModel,
    private val filter: CallLogFilter,
    private val selectedFilter: State<CallLogFilter>,
    private val previousFilterIndex: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // Remember the index of the filter selected before switching
        previousFilterIndex.intValue = filterEntries.indexOf(selectedFilter.value)
        // This runs after the index is stored, so the index still refers to the old selection.
        // Both values are the same enum type, so indexOf never returns -1 here.
        viewModel.setFilter(filter)
    }
}
