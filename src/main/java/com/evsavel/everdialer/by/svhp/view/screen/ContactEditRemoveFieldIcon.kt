/*
 * A trash icon sized to 20 dp, below the 24 dp size a Material3 Icon takes without a size
 * modifier; its null content description leaves the spoken label to the enclosing control.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.size

internal val ContactEditRemoveFieldIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.Delete,
        contentDescription = null,
        modifier = Modifier.size(20.dp)
    )
}
