/*
 * The class is a composable function object, so callers show the button by invoking the instance
 * like a lambda. When the button is tapped, it builds a Contacts insert intent carrying the
 * current dial pad number and starts it from the supplied context.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import android.content.Context
import android.content.Intent
import android.provider.ContactsContract
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

// Add-contact quick action: opens Contacts INSERT intent with a pre-filled number.
internal class AddContactAction(
    private val context: Context,
    private val actionSize: Dp,
    private val numberState: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        DialerActionExpressive(
            onClick = {
                val intent = Intent(ContactsContract.Intents.Insert.ACTION).apply {
                    // The raw-contact content type marks the insert as a new contact entry.
                    type = ContactsContract.RawContacts.CONTENT_TYPE
                    // The number is read inside the click handler, so the extra carries the
                    // field's value at the moment of the tap, not at composition time.
                    putExtra(ContactsContract.Intents.Insert.PHONE, dialPadNumber(numberState))
                }
                context.startActivity(intent)
            },
            icon = Icons.Default.PersonAdd,
            contentDescription = "Add Contact",
            containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
            modifier = Modifier.size(actionSize)
        )
    }
}
