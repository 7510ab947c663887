package com.evsavel.everdialer.by.svhp.view.components

import android.os.Build
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

/** First-launch dialog; it cannot be dismissed, only Continue closes it. */
@Composable
fun Android14WelcomeDialog(onOpenSettings: () -> Unit, onContinue: () -> Unit) {
    AlertDialog(
        onDismissRequest = {},
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
        title = { Text("Welcome") },
        text = {
            Text(
                buildString {
                    append("Thanks for installing the app. ")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        append("On Android 13 and later, an app installed from a file must first be allowed ")
                        append("restricted settings: open App info, tap ⋮ and choose \"Allow restricted settings\". ")
                    }
                    append("Next, the app will ask to become your default phone app.")
                }
            )
        },
        confirmButton = { TextButton(onClick = onContinue) { Text("Continue") } },
        dismissButton = { TextButton(onClick = onOpenSettings) { Text("Open settings") } },
    )
}

@Composable
fun TelegramJoinDialog(onJoin: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Join our Telegram channel") },
        text = { Text("Get news, updates and help from other users in our Telegram channel.") },
        confirmButton = { TextButton(onClick = onJoin) { Text("Join") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Not now") } },
    )
}

@Composable
fun UpdateAvailableDialog(
    currentVersion: String,
    newVersion: String,
    isChecking: Boolean,
    onUpdate: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Update available") },
        text = {
            if (isChecking) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    CircularProgressIndicator(Modifier.size(24.dp))
                    Text("Checking for updates…")
                }
            } else {
                Text("Version $newVersion is available (installed: $currentVersion).")
            }
        },
        confirmButton = { TextButton(onClick = onUpdate, enabled = !isChecking) { Text("Update") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Later") } },
    )
}

/** Progress of the update download; no buttons, the caller hides it when the download ends. */
@Composable
fun UpdateDownloadingDialog(newVersion: String, progress: Float) {
    AlertDialog(
        onDismissRequest = {},
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
        title = { Text("Downloading $newVersion") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth())
                Text("${(progress * 100).toInt()}%")
            }
        },
        confirmButton = {},
    )
}
