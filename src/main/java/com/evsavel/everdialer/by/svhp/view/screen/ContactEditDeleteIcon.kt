/*
 * A delete-outline icon tinted with the error color, which is read from MaterialTheme at
 * composition and so follows the active scheme; it has no content description.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal val ContactEditDeleteIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.DeleteOutline,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.error
    )
}
