package com.evsavel.everdialer.by.svhp

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Displays a contacts icon.
 *
 * This composable shows a filled [Icons.Filled.Person] when [selected] is true,
 * or an outlined [Icons.Outlined.Person] otherwise.
 */
@Composable
internal fun MainActivityContactsIcon(selected: Boolean) {
    // Same 24dp size and fixed description as the other tab icons; selection only changes between
    // the filled and outlined Person variant.
    Icon(
        imageVector = if (selected) Icons.Filled.Person else Icons.Outlined.Person,
        contentDescription = "Contacts",
        modifier = Modifier.size(24.dp)
    )
}
