package com.evsavel.everdialer.by.svhp.modal.interface_

import com.evsavel.everdialer.by.svhp.modal.data.CallLogEntry

interface ICallLogRepository {
    /**
     * Newest first in CallLogRepository, which gives an empty list when the call log is
     * unreadable.
     */
    suspend fun getCallLogs(): List<CallLogEntry>
    /** Keys are "number|date", the call log's selection keys. */
    suspend fun deleteLogs(keys: Set<String>)
}
