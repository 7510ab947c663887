/*
 * A tap on the update button clears status and apkUrl, then runs fetchLatestRelease on a coroutine
 * scope tied to this composition, so leaving the screen cancels a pending check. The result
 * selects one of three status messages. Only the newer-release branch fills apkUrl, and apkUrl is
 * what makes the Download button appear.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.evsavel.everdialer.by.svhp.APP_VERSION
import com.evsavel.everdialer.by.svhp.GITHUB_API_RELEASES
import com.evsavel.everdialer.by.svhp.R
import com.evsavel.everdialer.by.svhp.controller.util.fetchLatestRelease
import com.evsavel.everdialer.by.svhp.controller.util.isNewerVersion
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.launch

/** The app's name and version, and an update check run on demand. */
@Destination<RootGraph>
@Composable
fun AboutAppScreen(navigator: DestinationsNavigator) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // null hides the status line; it shows "Checking…" while a request is out and is replaced when
    // the request returns.
    var status by remember { mutableStateOf<String?>(null) }
    var apkUrl by remember { mutableStateOf<String?>(null) }
    Scaffold(topBar = { SettingsTopBar("About", navigator) }) { p ->
        Column(Modifier.padding(p).padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineMedium)
            Text("Version $APP_VERSION", style = MaterialTheme.typography.bodyLarge)
            Button(onClick = {
                status = "Checking…"
                apkUrl = null
                scope.launch {
                    // A null result counts as a failed check. Otherwise isNewerVersion compares
                    // the release tag with APP_VERSION; apkUrl is assigned inside that branch
                    // before status, and the other two branches leave it null as cleared at tap
                    // time.
                    val latest = fetchLatestRelease(GITHUB_API_RELEASES)
                    status = when {
                        latest == null -> "Could not check for updates"
                        isNewerVersion(latest.tagName, APP_VERSION) -> { apkUrl = latest.apkUrl; "Version ${latest.tagName} is available" }
                        else -> "You have the latest version"
                    }
                }
            }) { Text("Check for updates") }
            status?.let { Text(it) }
            // Opens the stored URL with ACTION_VIEW, leaving the download to whichever app handles
            // the link.
            apkUrl?.let { url ->
                FilledTonalButton(onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }) { Text("Download") }
            }
        }
    }
}
