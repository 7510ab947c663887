/*
 * Holds the call log as a flow, loaded from ICallLogRepository when the view model is created. The
 * rows shown are derived by combining that list with the selected filter chip. Refreshes and
 * deletes replace the whole list with a fresh read from the repository.
 */
package com.evsavel.everdialer.by.svhp.controller

import android.app.Application
import android.provider.CallLog.Calls
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.evsavel.everdialer.by.svhp.modal.data.CallLogEntry
import com.evsavel.everdialer.by.svhp.modal.data.CallLogFilter
import com.evsavel.everdialer.by.svhp.modal.interface_.ICallLogRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The call log, newest first, and the rows the selected chip shows. */
class CallLogViewModel(application: Application, private val repo: ICallLogRepository) : AndroidViewModel(application) {
    private val logs = MutableStateFlow<List<CallLogEntry>>(emptyList())
    private val selected = MutableStateFlow(CallLogFilter.All)
    private val loading = MutableStateFlow(true)
    val allLogs: StateFlow<List<CallLogEntry>> = logs.asStateFlow()
    val filter: StateFlow<CallLogFilter> = selected.asStateFlow()
    val isLoading: StateFlow<Boolean> = loading.asStateFlow()
    /**
     * Started eagerly, so the filtered list stays current even with no collector. It is recomputed
     * whenever either the rows or the filter change.
     */
    val filteredLogs: StateFlow<List<CallLogEntry>> = combine(logs, selected) { rows, f -> rows.filter { it.matches(f) } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    init { refreshLogs() }

    fun setFilter(filter: CallLogFilter) { selected.value = filter }

    fun refreshLogs() {
        // isLoading turns false after the first load completes, and later refreshes leave it
        // false.
        viewModelScope.launch { logs.value = repo.getCallLogs(); loading.value = false }
    }

    fun deleteLogs(keys: Set<String>) {
        // Reloads after deleting, rather than removing rows locally, so the list shows what the
        // repository actually kept.
        viewModelScope.launch { repo.deleteLogs(keys); logs.value = repo.getCallLogs() }
    }
}

private fun CallLogEntry.matches(filter: CallLogFilter) = when (filter) {
    CallLogFilter.All -> true
    CallLogFilter.Missed -> type == Calls.MISSED_TYPE
    CallLogFilter.Outgoing -> type == Calls.OUTGOING_TYPE
    // Calls answered on another device count as incoming. Any other type, such as rejected,
    // blocked or voicemail, appears only under All.
    CallLogFilter.Incoming -> type == Calls.INCOMING_TYPE || type == Calls.ANSWERED_EXTERNALLY_TYPE
}
