/*
 * Builds the picker button's label as a row holding a 16 dp edit icon, an 8 dp gap and text whose
 * wording depends on the selected contact count.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.EditSelectionLabel(selectedContactCount: Int) {
    Icon(
        imageVector = Icons.Default.Edit,
        contentDescription = null,
        modifier = Modifier.size(16.dp)
    )
    Spacer(Modifier.width(8.dp))
    // Any count above zero shows the count, so 3 gives "Edit Selection  ·  3 selected". Zero or a
    // negative count falls back to "Select Contacts".
    Text(if (selectedContactCount > 0) "Edit Selection  ·  $selectedContactCount selected" else "Select Contacts")
}
