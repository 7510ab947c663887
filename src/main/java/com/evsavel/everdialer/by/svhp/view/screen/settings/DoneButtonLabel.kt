/*
 * Lays out the done button's label inside the button's row: an 18 dp check icon, a 10 dp gap, then
 * semibold body text with the selected count.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Label of the done button: check icon and the number of selected contacts. */
@Composable
internal fun RowScope.DoneButtonLabel(
    selectedContactCount: Int,
) {
    Icon(
        imageVector        = Icons.Default.Check,
        contentDescription = null,
        modifier           = Modifier.size(18.dp),
    )
    Spacer(Modifier.width(10.dp))
    // The count is inserted as given, with no singular form: 1 reads "Done  ·  1 selected" and 0
    // reads "Done  ·  0 selected".
    Text(
        text = "Done  ·  $selectedContactCount selected",
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.bodyLarge,
    )
}
