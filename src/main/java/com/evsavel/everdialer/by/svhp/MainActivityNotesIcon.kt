package com.evsavel.everdialer.by.svhp

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Note
import androidx.compose.material.icons.outlined.Note
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Displays a notes icon.
 *
 * This composable shows a filled [Icons.Filled.Note] when [selected] is true,
 * or an outlined [Icons.Outlined.Note] otherwise.
 */
@Composable
internal fun MainActivityNotesIcon(selected: Boolean) {
    // The description stays "Notes" whether selected or not; only the filled versus outlined Note
    // variant reflects selection.
    Icon(
        imageVector = if (selected) Icons.Filled.Note else Icons.Outlined.Note,
        contentDescription = "Notes",
        modifier = Modifier.size(24.dp)
    )
}
