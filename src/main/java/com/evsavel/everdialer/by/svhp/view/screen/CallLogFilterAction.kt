/*
 * Handles a filter click by first storing the position of the currently selected call log filter
 * in a mutable int state, then asking the view model to switch to this action's filter.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import com.evsavel.everdialer.by.svhp.controller.CallLogViewModel
import com.evsavel.everdialer.by.svhp.modal.data.CallLogFilter
import kotlin.enums.EnumEntries

private class CallLogFilterAction(
    private val filterEntries: EnumEntries<CallLogFilter>,
    private val viewModel: CallLogViewModel,
    private val filter: CallLogFilter,
    private val selectedFilter: State<CallLogFilter>,
    private val previousFilterIndex: MutableIntState
) : () -> Unit {
    override fun invoke() {
        // The index is read before setFilter runs, so it holds the old selection rather than the
        // new one.
        previousFilterIndex.setPreviousFilterIndex(filterEntries.indexOf(selectedFilter.readSelectedFilter()))
        viewModel.setFilter(filter)
    }
}

private fun MutableIntState.setPreviousFilterIndex(index: Int) {
    intValue = index
}

private fun State<CallLogFilter>.readSelectedFilter(): CallLogFilter = value
