package com.evsavel.everdialer.by.svhp

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Displays a search icon.
 *
 * This composable always shows a filled [Icons.Default.Search] regardless of the [selected] state.
 */
@Composable
internal fun MainActivitySearchIcon(selected: Boolean) {
    // The selected parameter is ignored here, so this tab gives no visual selected state, unlike
    // the other tab icons.
    Icon(
        imageVector = Icons.Default.Search,
        contentDescription = "Search",
        modifier = Modifier.size(24.dp)
    )
}
