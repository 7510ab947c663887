package com.evsavel.everdialer.by.svhp.modal.data

/** Call-log chips, in chip order; the name is the label. */
enum class CallLogFilter { All, Incoming, Outgoing, Missed }
