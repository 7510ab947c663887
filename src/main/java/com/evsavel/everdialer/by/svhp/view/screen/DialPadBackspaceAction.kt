/*
 * Backspace button for the dial pad that edits the number state owned by the caller, so the shown
 * digits update through recomposition.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Backspace
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class DialPadBackspaceAction(
    private val number: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        // A tap uses dropLast(1): "5551" becomes "555", and an empty number stays empty without
        // error.
        DialerActionExpressive(
            onClick = { number.value = number.value.dropLast(1) },
            // Long press clears the whole number
            onLongPress = { number.value = "" },
            icon = Icons.Default.Backspace,
            contentDescription = "Backspace",
            containerColor = MaterialTheme.colorScheme.surfaceContainerHigh
        )
    }
}
