package com.evsavel.everdialer.by.svhp.modal.data

/**
 * A scheduled fake incoming call. `days` holds Calendar.SUNDAY..SATURDAY; empty = one-shot, which rings
 * at `triggerAtMillis`; repeating entries ring at hour:minute on each day.
 */
data class FakeCallEntry(
    val id: String = java.util.UUID.randomUUID().toString(),
    val displayName: String,
    val phoneNumber: String,
    val hour: Int = 0,
    val minute: Int = 0,
    val days: Set<Int> = emptySet(),
    val enabled: Boolean = true,
    val triggerAtMillis: Long = 0L,
)
