/*
 * Shows a modal dialog that either sets a new lock code or checks one against a stored value, in
 * two flavours: a digits-only PIN and a free-text password. Both public functions forward to
 * LockCodeDialog with a label word and a digits flag. LockCodeDialog keeps the typed text, the
 * confirmation, the error message and the visibility flag in remembered state. It validates when
 * the confirm button is pressed and reports success through the callback. Callers own the stored
 * code: they pass it in for checking and receive the new one to store.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

/**
 * Verify mode checks the input against [verifyAgainst]: a match calls [onPinSet], a mismatch shows
 * an error and clears the field. Setup mode asks for a PIN of at least 4 digits twice.
 */
@Composable
fun PinSetupDialog(
    onPinSet: (String) -> Unit,
    onDismiss: () -> Unit,
    title: String = "Set PIN",
    isVerifyMode: Boolean = false,
    verifyAgainst: String = "",
) = LockCodeDialog(onPinSet, onDismiss, title, isVerifyMode, verifyAgainst, "PIN", true)

/**
 * Works the same way as PinSetupDialog but accepts any characters and has a show/hide toggle on
 * each field.
 */
@Composable
fun PasswordSetupDialog(
    onPasswordSet: (String) -> Unit,
    onDismiss: () -> Unit,
    title: String = "Set Password",
    isVerifyMode: Boolean = false,
    verifyAgainst: String = "",
) = LockCodeDialog(onPasswordSet, onDismiss, title, isVerifyMode, verifyAgainst, "password", false)

@Composable
private fun LockCodeDialog(
    onSet: (String) -> Unit,
    onDismiss: () -> Unit,
    title: String,
    isVerifyMode: Boolean,
    verifyAgainst: String,
    what: String,
    digitsOnly: Boolean,
) {
    // This state lives only while the dialog is in composition, so reopening the dialog starts
    // with empty fields and no error.
    var input by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    // Only the trailing icon flips this flag, and that icon exists only for passwords, so a PIN
    // always stays masked.
    var visible by remember { mutableStateOf(false) }

    // Any edit clears the error, and with digitsOnly every non-digit is dropped, so pasting
    // "12-34" stores "1234".
    @Composable
    fun field(value: String, label: String, onChange: (String) -> Unit) = OutlinedTextField(
        value = value,
        onValueChange = { onChange(if (digitsOnly) it.filter(Char::isDigit) else it); error = null },
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = if (digitsOnly) KeyboardType.NumberPassword else KeyboardType.Password),
        visualTransformation = if (visible) VisualTransformation.None else PasswordVisualTransformation(),
        trailingIcon = if (digitsOnly) null else {
            { IconButton(onClick = { visible = !visible }) { Icon(if (visible) Icons.Default.VisibilityOff else Icons.Default.Visibility, "Show $what") } }
        },
    )

    // Taps outside are ignored, so a half-typed code is not lost; Cancel and other dismiss
    // requests call onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(dismissOnClickOutside = false),
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // In verify mode the label is the capitalised word, such as "Password"; in setup
                // mode it reads "New password".
                field(input, if (isVerifyMode) what.replaceFirstChar(Char::uppercase) else "New $what") { input = it }
                if (!isVerifyMode) field(confirm, "Confirm $what") { confirm = it }
                error?.let { Text(it, color = androidx.compose.material3.MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                when {
                    // Verify mode compares the raw text for exact equality, and no length rule
                    // applies there.
                    isVerifyMode && input == verifyAgainst -> onSet(input)
                    // A wrong entry empties the field so the next try starts fresh, while the
                    // error text stays until the user types again.
                    isVerifyMode -> { error = "Incorrect ${what}"; input = "" }
                    // Setup checks length before agreement, so "123" typed twice fails here, while
                    // "1234" and "1243" pass this check and fail on the next line.
                    input.length < 4 -> error = "Use at least 4 ${if (digitsOnly) "digits" else "characters"}"
                    input != confirm -> error = "The two entries do not match"
                    else -> onSet(input)
                }
            }) { Text(if (isVerifyMode) "Unlock" else "Save") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
