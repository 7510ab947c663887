package com.evsavel.everdialer.by.svhp.widget

/** Simple value class to hold one call log row for the widget. */
data class WidgetCallEntry(
    val number: String,
    val name: String,
    val type: Int,
    val date: Long
)
