/*
 * Dial pad action that opens the system contact editor with the typed digits prefilled as the
 * phone number, drawn as a button on the high surface container colour.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import android.content.Context
import android.content.Intent
import android.provider.ContactsContract
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class DialPadAddContactAction(
    private val context: Context,
    private val number: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        DialerActionExpressive(
            onClick = {
                val intent = Intent(Intent.ACTION_INSERT).apply {
                    type = ContactsContract.RawContacts.CONTENT_TYPE
                    // Read at tap time, so the editor gets the current digits, possibly an empty
                    // string.
                    putExtra(ContactsContract.Intents.Insert.PHONE, number.value)
                }
                context.startActivity(intent)
            },
            icon = Icons.Default.PersonAdd,
            contentDescription = "Add Contact",
            containerColor = MaterialTheme.colorScheme.surfaceContainerHigh
        )
    }
}
