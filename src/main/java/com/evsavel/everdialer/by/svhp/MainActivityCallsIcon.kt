package com.evsavel.everdialer.by.svhp

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.outlined.History
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Displays a calls icon.
 *
 * This composable shows a filled [Icons.Filled.History] when [selected] is true,
 * or an outlined [Icons.Outlined.History] otherwise.
 */
@Composable
internal fun MainActivityCallsIcon(selected: Boolean) {
    // Filled and outlined History differ only by style, so selection is shown by the variant swap;
    // size stays fixed at 24dp to match the other tab icons.
    Icon(
        imageVector = if (selected) Icons.Filled.History else Icons.Outlined.History,
        contentDescription = "Calls",
        modifier = Modifier.size(24.dp)
    )
}
