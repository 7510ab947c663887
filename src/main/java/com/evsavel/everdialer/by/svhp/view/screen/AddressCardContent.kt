/*
 * Renders an editable list of address strings held in a caller-owned SnapshotStateList, with one
 * edit field per entry and an add button below them. Every edit, removal and addition writes
 * straight into that list, so the caller sees each change and Compose redraws the fields from the
 * updated list.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Implements a composable function type so a caller can build it and invoke it with a ColumnScope;
 * the scope argument itself is not read.
 */
internal class AddressCardContent(
    private val addresses: SnapshotStateList<String>,
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(scope: ColumnScope) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Callbacks capture the index at composition time; after removeAt(1) in three entries,
            // the list change recomposes, and the old third entry is redrawn at index 1 with fresh
            // lambdas.
            addresses.forEachIndexed { index, address ->
                EditField(
                    value = address,
                    onValueChange = { addresses[index] = it },
                    placeholder = "Address",
                    icon = Icons.Default.LocationOn,
                    // The last remaining address cannot be removed
                    onRemove = if (addresses.size > 1) {
                        { addresses.removeAt(index) }
                    } else {
                        // Size is read during composition, so adding a second entry gives both
                        // fields a remove action again.
                        null
                    },
                )
            }
            // Appending "" adds a blank field at the end; blank entries stay in the list.
            TextButton(
                onClick = { addresses.add("") },
                modifier = Modifier.align(Alignment.Start),
            ) {
                ContactEditAddAddressButtonContent()
            }
        }
    }
}
