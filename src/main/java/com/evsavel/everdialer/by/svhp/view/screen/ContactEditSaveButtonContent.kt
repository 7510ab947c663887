/*
 * Fills a Material3 button's RowScope content slot with a check icon, an 8 dp spacer and the
 * "Save" text, laid out in row order; the icon carries no content description, so only "Save" is
 * announced.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val ContactEditSaveButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Check, contentDescription = null)
    Spacer(Modifier.width(8.dp))
    Text("Save")
}
