package com.evsavel.everdialer.by.svhp.view.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evsavel.everdialer.by.svhp.modal.data.Contact
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

/** Sticky letter header of the A–Z list; opaque, so rows scroll underneath it. */
@Composable
internal fun LetterHeader(char: Char) {
    Text(
        text = char.toString(),
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface)
            .padding(horizontal = 20.dp, vertical = 6.dp)
    )
}

/** Card-style row of the older list form ([AZListItemContent]): the list row inside a shaped card. */
@Composable
internal fun AZListItemSelectionContent(
    shape: Shape, item: Contact, navigator: DestinationsNavigator, selectionMode: Boolean,
    selectedContacts: Set<Contact>, onSelectMode: (Boolean) -> Unit, onSelectToggle: (Contact) -> Unit, isLast: Boolean
) {
    // The 2 dp bottom gap separates cards; the last card gets none.
    Surface(
        shape = shape, color = MaterialTheme.colorScheme.surfaceContainerLow,
        modifier = Modifier.fillMaxWidth().padding(bottom = if (isLast) 0.dp else 2.dp)
    ) {
        // onSelect turns on selection mode and toggles this contact in one step; onToggle only
        // toggles it.
        ContactListItem(
            item, navigator, selectionMode, item in selectedContacts,
            onSelect = { onSelectMode(true); onSelectToggle(item) }, onToggle = { onSelectToggle(item) }
        )
    }
}
