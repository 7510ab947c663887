/*
 * The keypad's delete button is a composable function object that reads and rewrites the shared
 * numberState through dialPadNumber and setDialPadNumber.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Backspace
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

// Backspace control: single tap trims one digit, long press clears the field.
internal class BackspaceAction(
    private val actionSize: Dp,
    private val numberState: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // dropLast(1) on an empty string returns an empty string, so tapping with nothing entered
        // leaves the field empty instead of failing. Long press writes the empty string directly,
        // whatever the length.
        DialerActionExpressive(
            onClick = { setDialPadNumber(numberState, dialPadNumber(numberState).dropLast(1)) },
            icon = Icons.Default.Backspace,
            contentDescription = "Backspace",
            containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
            modifier = Modifier.size(actionSize),
            onLongPress = { setDialPadNumber(numberState, "") }
        )
    }
}
