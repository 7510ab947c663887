/*
 * Shows a close icon for a search field only while the shared query text is non-empty; tapping it
 * empties the query and clears keyboard focus.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

internal class ClearSearchButton(
    private val focusManager: FocusManager,
    private val searchQuery: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        // Reading the state here makes the button disappear on the recomposition that follows
        // clearing the query.
        if (searchQuery.value.isNotEmpty()) {
            IconButton(onClick = {
                searchQuery.value = ""
                focusManager.clearFocus()
            }) {
                Icon(Icons.Default.Close, contentDescription = "Clear search")
            }
        }
    }
}
