package com.evsavel.everdialer.by.svhp.modal.data

/** One CallLog.Calls row: date in epoch ms, duration in seconds, type a CallLog.Calls.*_TYPE. */
data class CallLogEntry(
    val id: String,
    val number: String,
    val name: String? = null,
    val date: Long,
    val duration: Long = 0L,
    val type: Int,
    val contactId: String? = null,
    val photoUri: String? = null,
)
