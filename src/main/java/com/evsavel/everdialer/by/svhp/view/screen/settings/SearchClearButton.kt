/*
 * Renders the close icon button that empties the search query.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** Clears the search query. */
@Composable
internal fun AnimatedVisibilityScope.SearchClearButton(
    searchQuery: MutableState<String>,
) {
    // Setting the query to an empty string also makes the surrounding visibility check false, so
    // the button animates out after a click.
    val onClick = remember { { searchQuery.value = "" } }
    IconButton(
        onClick = onClick,
        content = { Icon(Icons.Default.Close, "Clear search") },
    )
}
