package com.evsavel.everdialer.by.svhp.view.screen

// Seconds as "45s", "3m 20s" or "1h 5m".
internal fun formatDuration(seconds: Long): String = when {
    seconds >= 3600 -> "${seconds / 3600}h ${seconds % 3600 / 60}m"
    seconds >= 60 -> "${seconds / 60}m ${seconds % 60}s"
    else -> "${seconds}s"
}
