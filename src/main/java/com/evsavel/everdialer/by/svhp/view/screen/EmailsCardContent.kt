/*
 * Implements a composable function type over a ColumnScope and holds the editor's email list. Each
 * row edits its entry in place in the SnapshotStateList, so changes recompose this content and are
 * seen by whoever owns the list.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/** The email rows of the contact editor, the same as AddressCardContent; the list keeps at least one entry. */
internal class EmailsCardContent(
    private val emails: SnapshotStateList<String>,
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(scope: ColumnScope) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Rows write back by index. A removal shifts the later entries down, and the next pass
            // hands each row its new index.
            emails.forEachIndexed { index, email ->
                EditField(
                    value = email,
                    onValueChange = { emails[index] = it },
                    placeholder = "Email",
                    icon = Icons.Default.Email,
                    onRemove = if (emails.size > 1) ({ emails.removeAt(index) }) else null,
                    keyboardType = KeyboardType.Email,
                )
            }
            // Adding appends an empty string, which appears as a new blank row.
            TextButton({ emails.add("") }, Modifier.align(Alignment.Start), content = ContactEditAddEmailButtonContent)
        }
    }
}
