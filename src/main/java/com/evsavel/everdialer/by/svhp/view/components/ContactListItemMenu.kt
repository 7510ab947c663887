package com.evsavel.everdialer.by.svhp.view.components

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Phone
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.StarBorder
import androidx.compose.runtime.Composable
import com.evsavel.everdialer.by.svhp.controller.ContactsViewModel
import com.evsavel.everdialer.by.svhp.modal.data.Contact
import com.ramcosta.composedestinations.generated.destinations.ContactEditScreenDestination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

/** Long-press menu of a contact row; every item closes the menu first. */
@Composable
internal fun ColumnScope.ContactListItemMenu(
    onSelect: () -> Unit, navigator: DestinationsNavigator, contact: Contact, context: Context,
    viewModel: ContactsViewModel, fakeCallInContextMenu: Boolean, onDismiss: () -> Unit,
    onFakeCallClick: () -> Unit, onDeleteClick: () -> Unit
) {
    // Every item calls onDismiss before acting, so the menu is closed even when the action
    // navigates or opens a chooser.
    RivoDropdownMenuItem(text = "Select", onClick = { onDismiss(); onSelect() }, leadingIcon = Icons.Rounded.CheckCircle)
    RivoDropdownMenuItem(
        text = if (contact.isFavorite) "Remove from favorites" else "Add to favorites",
        onClick = { onDismiss(); viewModel.toggleFavorite(contact) },
        leadingIcon = if (contact.isFavorite) Icons.Rounded.Star else Icons.Rounded.StarBorder
    )
    RivoDropdownMenuItem(
        text = "Edit", leadingIcon = Icons.Rounded.Edit,
        onClick = { onDismiss(); navigator.navigate(ContactEditScreenDestination(contact.id)) }
    )
    // Shares the name and first number only. A contact with no number shares "Name: " with nothing
    // after it.
    RivoDropdownMenuItem(text = "Share", leadingIcon = Icons.Rounded.Share, onClick = {
        onDismiss()
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "${contact.name}: ${contact.phoneNumbers.firstOrNull() ?: ""}")
        context.startActivity(Intent.createChooser(send, "Share contact"))
    })
    // Shown only when the fake-call option is enabled for this menu.
    if (fakeCallInContextMenu) {
        RivoDropdownMenuItem(text = "Fake call", onClick = { onDismiss(); onFakeCallClick() }, leadingIcon = Icons.Rounded.Phone)
    }
    // Only calls onDeleteClick; removing the contact is left to the caller.
    RivoDropdownMenuItem(
        text = "Delete", onClick = { onDismiss(); onDeleteClick() }, leadingIcon = Icons.Rounded.Delete, isDestructive = true
    )
}
