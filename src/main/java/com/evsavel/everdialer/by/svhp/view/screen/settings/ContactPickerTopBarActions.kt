package com.evsavel.everdialer.by.svhp.view.screen.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.evsavel.everdialer.by.svhp.modal.data.Contact

/** Top bar action of the contact picker; the click handler is rebuilt when the contact list changes. */
@Composable
internal fun RowScope.ContactPickerTopBarActions(
    contacts: List<Contact>,
    selectedNumbers: MutableState<Set<String>>,
) {
    // Keyed on contacts only, so a new list rebuilds the handler; selectedNumbers is a state
    // holder read on click, so selection changes need no rebuild.
    val onSelectAll = remember(contacts) {
        { selectAll(contacts, selectedNumbers) }
    }
    // The button content is a shared composable singleton, so the label here stays fixed and does
    // not show the selection count.
    TextButton(
        onClick  = onSelectAll,
        content  = { Text("Select all") },
    )
}
