/*
 * Draws a 28dp Material checkbox as a callable composable object, with its checked state taken
 * from isSelected.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Checkbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class FavoriteContactCardCheckboxContent(
    private val isSelected: Boolean,
    private val onSelectToggle: () -> Unit,
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        // Any tap calls onSelectToggle and ignores the requested new value, so the parent decides
        // the state. remember, keyed on onSelectToggle, reuses one adapter lambda across
        // recompositions until the callback changes.
        Checkbox(
            checked = isSelected,
            onCheckedChange = remember(onSelectToggle) { { _ -> onSelectToggle() } },
            modifier = Modifier.size(28.dp)
        )
    }
}
