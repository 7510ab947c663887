/*
 * Builds the contact picker's header: a top bar whose close button calls onDismiss and whose
 * action selects all contacts into selectedNumbers, stacked above a single-line search field. The
 * field reads and writes searchQuery directly, so the caller owns the query and filters its list
 * from it. The clear button inside the field writes that same state.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.Text
import androidx.compose.material3.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evsavel.everdialer.by.svhp.modal.data.Contact

/** Header of the contact picker: top bar followed by the search field. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ContactPickerHeader(
    onDismiss: () -> Unit,
    contacts: List<Contact>,
    selectedNumbers: MutableState<Set<String>>,
    searchQuery: MutableState<String>,
) {
    Column {
        // contacts and selectedNumbers go straight to the select-all action, which rebuilds its
        // click handler whenever the contacts list changes.
        TopAppBar(
            title = { Text("Select contacts") },
            navigationIcon = { ContactPickerCloseButton(onDismiss) },
            actions = { ContactPickerTopBarActions(contacts, selectedNumbers) },
        )

        // The change handler is remembered, so the field keeps one lambda across recompositions.
        // In the trailing icon, this is the enclosing Column's ColumnScope, which
        // SearchClearVisibility needs to call its AnimatedVisibility, so the clear button shows
        // only while the query is non-empty.
        OutlinedTextField(
            value = searchQuery.value,
            onValueChange = remember { { value: String -> searchQuery.value = value } },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            placeholder = { Text("Search contacts") },
            leadingIcon = { Icon(Icons.Default.Search, null) },
            trailingIcon = { SearchClearVisibility(this, searchQuery) },
            singleLine   = true,
            shape = RoundedCornerShape(28.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor   = MaterialTheme.colorScheme.primary,
                unfocusedBorderColor = MaterialTheme.colorScheme.outlineVariant,
            ),
        )
    }
}
