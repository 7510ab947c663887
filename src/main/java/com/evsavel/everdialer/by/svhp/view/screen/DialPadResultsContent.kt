/*
 * Draws one contact tile per search result in a padded column; a tile tap opens that contact's
 * details and its call button goes through initiateCall. The pending call number and SIM picker
 * flag passed along are MutableStates the caller also holds, so anything initiateCall writes there
 * reaches the caller.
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
 * With a null navigator, tapping a tile does nothing, while the call button still works.
 */
internal class DialPadResultsContent(
    private val searchResults: State<List<Contact>>,
    private val navigator: DestinationsNavigator?,
    private val context: Context,
    private val telecomManager: TelecomManager,
    private val prefs: PreferenceManager,
    private val callPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val pendingSearchCallNumber: MutableState<String>,
    private val showSimPicker: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        Column(modifier = Modifier.padding(vertical = 4.dp)) {
            // Reading searchResults.value here redraws the list when results change; an empty list
            // leaves an empty column.
            searchResults.value.forEach { matchedContact ->
                SingleTile(
                    name = matchedContact.name,
                    phone = matchedContact.phoneNumbers.firstOrNull(),
                    photoUri = matchedContact.photoUri,
                    onClick = { navigator?.navigate(ContactDetailsScreenDestination(matchedContact.id)) },
                    onCall = {
                        matchedContact.phoneNumbers.firstOrNull()?.let {
                            // Only the first stored number is used; a contact with none gets a
                            // null phone on its tile and its call button does nothing.
                            initiateCall(
                                context, callPermissionLauncher, telecomManager, prefs,
                                pendingSearchCallNumber, showSimPicker, it
                            )
                        }
                    }
                )
            }
        }
    }
}
