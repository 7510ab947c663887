/*
 * Draws one SingleTile per contact, in the order of the search results, inside a padded column.
 * Tapping a tile opens that contact's details screen through the navigator. The call action takes
 * the contact's first phone number and passes it to initiateCall, together with the context,
 * permission launcher, telecom manager, preferences and the two shared states. Because the results
 * arrive as a State, a new result list causes this column to recompose.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import android.content.Context
import android.telecom.TelecomManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.modal.data.Contact
import com.evsavel.everdialer.by.svhp.view.components.tiles.SingleTile
import com.ramcosta.composedestinations.generated.destinations.ContactDetailsScreenDestination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

/**
 * The navigator is nullable: when it is null, tapping a tile does nothing, while the call action
 * still works.
 */
@Composable
fun SearchResultsColumn(
    searchResults: State<List<Contact>>,
    navigator: DestinationsNavigator?,
    context: Context,
    telecomManager: TelecomManager?,
    prefs: PreferenceManager,
    callPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    pendingSearchCallNumber: MutableState<String?>,
    showSimPicker: MutableState<Boolean>
) {
    Column(modifier = Modifier.padding(vertical = 8.dp)) {
        // Every result is composed at once, not lazily, and an empty list gives an empty column. A
        // contact with no phone numbers still gets a tile whose phone is null, but its call action
        // does nothing, because firstOrNull returns null and the let block is skipped.
        searchResults.value.forEach { contact ->
            SingleTile(
                name = contact.name,
                phone = contact.phoneNumbers.firstOrNull(),
                photoUri = contact.photoUri,
                onClick = { navigator?.navigate(ContactDetailsScreenDestination(contactId = contact.id)) },
                onCall = {
                    contact.phoneNumbers.firstOrNull()?.let { number ->
                        initiateCall(context, callPermissionLauncher, telecomManager, prefs, pendingSearchCallNumber, showSimPicker, number)
                    }
                }
            )
        }
    }
}
