/*
 * Close icon button for the contact picker that calls onDismiss when clicked.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
fun ContactPickerCloseButton(onDismiss: () -> Unit) = IconButton(onClick = onDismiss) {
    // The icon is given null as its content description.
    Icon(Icons.Default.Close, null)
}
