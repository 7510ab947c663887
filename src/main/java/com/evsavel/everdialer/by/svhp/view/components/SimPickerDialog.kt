package com.evsavel.everdialer.by.svhp.view.components

import android.content.Context
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/** Lists the call-capable SIM accounts; without READ_PHONE_STATE the list is empty. */
@Composable
fun SimPickerDialog(onDismiss: () -> Unit, onSelect: (PhoneAccountHandle) -> Unit) {
    val context = LocalContext.current
    val sims = remember {
        val tm = context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
        try {
            tm.callCapablePhoneAccounts.mapIndexed { i, h -> h to (tm.getPhoneAccount(h)?.label?.toString() ?: "SIM ${i + 1}") }
        } catch (_: SecurityException) {
            emptyList()
        }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Choose SIM") },
        text = {
            Column {
                sims.forEach { (handle, label) ->
                    Text(label, Modifier.fillMaxWidth().clickable { onSelect(handle) }.padding(vertical = 12.dp))
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
