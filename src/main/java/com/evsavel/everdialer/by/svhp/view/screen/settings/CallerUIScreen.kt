/*
 * Shows a settings screen with a slider for the hangup button width and switches for the
 * Favorites, Calls, Contacts and Notes tabs. Each control starts from a value read through the
 * injected PreferenceManager when the screen enters composition, and that value is held in Compose
 * state. Every change updates the state, which redraws the control. It also writes the value back
 * under the same key at once, so leaving the screen needs no save step.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

import android.annotation.SuppressLint
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import org.koin.compose.koinInject

@OptIn(ExperimentalMaterial3Api::class)
@SuppressLint("ConfigurationScreenWidthHeight")
@Destination<RootGraph>
@Composable
fun CallerUIScreen(navigator: DestinationsNavigator) {
    // Koin resolves this reference once, and both the initial reads below and the writes in every
    // change handler use it.
    val preferenceManager: PreferenceManager = koinInject()

    // This uses remember rather than rememberSaveable, so the preference is read again on each
    // entry into composition. A missing key gives 0.5. A stored value outside the slider range is
    // clamped, so 1.5 becomes 1.0 and 0.05 becomes 0.1.
    var hangupButtonWidth by remember {
        mutableFloatStateOf(
            preferenceManager.getFloat("hangup_button_width", 0.5f)
                .coerceIn(0.1f, 1.0f)
        )
    }

    // Each tab flag defaults to true when its key is absent, so all four tabs show as enabled
    // until a switch is turned off.
    var showFavorites by remember { mutableStateOf(preferenceManager.getBoolean("tab_show_favorites", true)) }
    var showCalls by remember { mutableStateOf(preferenceManager.getBoolean("tab_show_calls", true)) }
    var showContacts by remember { mutableStateOf(preferenceManager.getBoolean("tab_show_contacts", true)) }
    var showNotes by remember { mutableStateOf(preferenceManager.getBoolean("tab_show_notes", true)) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Caller UI") },
                navigationIcon = {
                    IconButton(onClick = { navigator.navigateUp() }) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        },
        containerColor = MaterialTheme.colorScheme.surface
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            item {
                Column {
                    Text("Hangup button width")
                    // onValueChange fires on every step of a drag, so the preference is written
                    // repeatedly while sliding, not once on release. The range matches the clamp
                    // above.
                    Slider(
                        value = hangupButtonWidth,
                        onValueChange = {
                            hangupButtonWidth = it
                            preferenceManager.setFloat("hangup_button_width", it)
                        },
                        valueRange = 0.1f..1.0f
                    )
                }
            }
            
            // The four switch rows share one list item. In each row, weight(1f) gives the label
            // the leftover width, which pushes the Switch to the end of the row.
            item {
                Column {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Favorites", modifier = Modifier.weight(1f))
                        // The thumb moves only because the local state changes, since checked
                        // reads showFavorites alone. The write then stores the choice under
                        // tab_show_favorites.
                        Switch(
                            checked = showFavorites,
                            onCheckedChange = {
                                showFavorites = it
                                preferenceManager.setBoolean("tab_show_favorites", it)
                            }
                        )
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Calls", modifier = Modifier.weight(1f))
                        Switch(
                            checked = showCalls,
                            onCheckedChange = {
                                showCalls = it
                                preferenceManager.setBoolean("tab_show_calls", it)
                            }
                        )
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Contacts", modifier = Modifier.weight(1f))
                        Switch(
                            checked = showContacts,
                            onCheckedChange = {
                                showContacts = it
                                preferenceManager.setBoolean("tab_show_contacts", it)
                            }
                        )
                    }
                    // To add another tab toggle, declare a state variable with its key above and
                    // add a row here in the same shape.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Notes", modifier = Modifier.weight(1f))
                        Switch(
                            checked = showNotes,
                            onCheckedChange = {
                                showNotes = it
                                preferenceManager.setBoolean("tab_show_notes", it)
                            }
                        )
                    }
                }
            }
        }
    }
}
