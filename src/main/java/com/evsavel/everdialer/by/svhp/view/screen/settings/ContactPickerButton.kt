/*
 * Renders a full-width tonal button that opens the contact picker by setting the caller-owned
 * showContactPicker flag to true. Its label shows how many contacts are selected.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilledTonalButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun AnimatedVisibilityScope.ContactPickerButton(
    showContactPicker: MutableState<Boolean>,
    selectedContactCount: Int
) {
    // The click lambda is remembered without keys, so it keeps the first showContactPicker state
    // object it captured across recompositions.
    FilledTonalButton(
        onClick = remember { { showContactPicker.value = true } },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp)
    ) {
        EditSelectionLabel(selectedContactCount)
    }
}
