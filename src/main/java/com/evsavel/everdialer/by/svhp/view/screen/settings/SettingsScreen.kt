/*
 * Builds the Settings tab as a scrolling list of sections whose rows either open other settings
 * screens or read and write preferences through PreferenceManager at once, with no save step.
 * PrefSwitch and ChoiceRow each hold a local copy of a value in Compose state and write every
 * change straight back. The blocked numbers list lives in screen state, mirrored to a comma-joined
 * preference, and every add, block or unblock rewrites the stored string. Opening its dialog loads
 * candidate numbers from the call log and contacts repositories and filters them by the search
 * text. normalizeNumber gives all these paths the same key for a number.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.outlined.Apps
import androidx.compose.material.icons.outlined.Block
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Palette
import androidx.compose.material.icons.outlined.PhoneInTalk
import androidx.compose.material.icons.outlined.Security
import androidx.compose.material.icons.outlined.SensorOccupied
import androidx.compose.material.icons.outlined.SpeakerPhone
import androidx.compose.material.icons.outlined.SystemUpdate
import androidx.compose.material.icons.outlined.TouchApp
import androidx.compose.material.icons.outlined.Vibration
import androidx.compose.material.icons.outlined.ViewDay
import androidx.compose.material.icons.outlined.Voicemail
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Slider
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.modal.interface_.ICallLogRepository
import com.evsavel.everdialer.by.svhp.modal.interface_.IContactsRepository
import com.evsavel.everdialer.by.svhp.view.components.RivoExpressiveCard
import com.evsavel.everdialer.by.svhp.view.components.RivoListItem
import com.evsavel.everdialer.by.svhp.view.components.RivoSwitchListItem
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootGraph
import com.ramcosta.composedestinations.generated.destinations.AboutAppScreenDestination
import com.ramcosta.composedestinations.generated.destinations.AppIconScreenDestination
import com.ramcosta.composedestinations.generated.destinations.BiometricScreenDestination
import com.ramcosta.composedestinations.generated.destinations.CallerUIScreenDestination
import com.ramcosta.composedestinations.generated.destinations.FakeCallScreenDestination
import com.ramcosta.composedestinations.generated.destinations.InterfaceScreenDestination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.ramcosta.composedestinations.spec.Direction
import org.koin.compose.koinInject

/** The form every stored number takes (blocked list, call-lock list): digits only, the last ten. */
internal fun normalizeNumber(number: String) = number.filter(Char::isDigit).takeLast(10)

/**
 * Settings tab: links to the settings screens and a switch or choice for every preference the app
 * reads. The blocked numbers list is stored under "blocked_numbers" for CallService to enforce.
 */
@Destination<RootGraph>
@Composable
fun SettingsScreen(navigator: DestinationsNavigator) {
    // Dependencies come from Koin; the two repositories are used only when the blocked numbers
    // dialog opens.
    val prefs: PreferenceManager = koinInject()
    val callLogRepo: ICallLogRepository = koinInject()
    val contactsRepo: IContactsRepository = koinInject()

    // The dialog state is held here and passed down as MutableState so the dialog body can change
    // it directly.
    val showBlockedNumbersDialog = remember { mutableStateOf(false) }
    // Parsing the stored string works like this: an unset or empty value gives an empty list
    // because blank pieces are dropped, and "123,456" gives two entries. The value is read once
    // per screen composition; later edits go through this state and are written back by the code
    // that makes them.
    val blockedContactsList = remember {
        mutableStateOf(prefs.getString("blocked_numbers", "").orEmpty().split(",").filter { it.isNotBlank() })
    }
    val searchQuery = remember { mutableStateOf("") }
    // A value of 0 selects Recents and 1 selects Contacts.
    val blockedNumbersTab = remember { mutableStateOf(0) }
    val blockedNumberInput = remember { mutableStateOf("") }
    // This starts true and is set false after the first load. It is never set back to true, so
    // reopening the dialog shows the earlier lists while they reload.
    val isLoading = remember { mutableStateOf(true) }
    // Each entry is a triple of normalized number, number as shown, and name.
    var recents by remember { mutableStateOf(emptyList<Triple<String, String, String>>()) }
    var contactNumbers by remember { mutableStateOf(emptyList<Triple<String, String, String>>()) }

    // This state is shared with the Strength row, so choosing Custom shows the slider below in the
    // same pass.
    val hapticStrength = remember { mutableStateOf(prefs.getString("app_haptics_strength", "light") ?: "light") }
    // The value is stored as a Float; the Slider uses its default 0 to 1 range, so 0.5 is the
    // midpoint.
    var hapticIntensity by remember { mutableStateOf(prefs.getFloat("haptics_custom_intensity", 0.5f)) }

    // A null navigator hides the back button, since this is a top-level tab.
    Scaffold(topBar = { SettingsTopBar("Settings", null) }) { p ->
        LazyColumn(
            Modifier.padding(p).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // Each row opens its screen through the navigator and passes no data.
            item {
                SettingsSection("Customise") {
                    NavRow(navigator, InterfaceScreenDestination, Icons.Outlined.Palette, "Interface", "Colours, font and visual effects")
                    NavRow(navigator, CallerUIScreenDestination, Icons.Outlined.PhoneInTalk, "Caller UI", "Hang-up button and visible tabs")
                    NavRow(navigator, BiometricScreenDestination, Icons.Outlined.Security, "Security", "App lock and call lock")
                    NavRow(navigator, FakeCallScreenDestination, Icons.Outlined.Voicemail, "Fake calls", "Schedule a fake incoming call")
                    NavRow(navigator, AppIconScreenDestination, Icons.Outlined.Apps, "App icon", "Choose the launcher icon")
                    NavRow(navigator, AboutAppScreenDestination, Icons.Outlined.Info, "About", "Version and updates")
                }
            }
            item {
                SettingsSection("General") {
                    // The stored values are the keys on the left of each pair, and the labels are
                    // only shown. An unset preference shows Calls.
                    ChoiceRow(
                        "Start tab",
                        listOf("calls" to "Calls", "favorites" to "Favourites", "contacts" to "Contacts", "notes" to "Notes"),
                        remember { mutableStateOf(prefs.getString("default_tab", "calls") ?: "calls") }
                    ) { prefs.setString("default_tab", it) }
                    // The third argument is the value shown when the key has never been written.
                    PrefSwitch(prefs, "pill_style_nav", true, Icons.Outlined.ViewDay, "Pill navigation bar", "A floating pill instead of the classic bar")
                    PrefSwitch(prefs, "auto_update_check", true, Icons.Outlined.SystemUpdate, "Check for updates", "Look for a new version at start")
                }
            }
            item {
                SettingsSection("Calls") {
                    PrefSwitch(prefs, "direct_call_on_tap", true, Icons.Outlined.TouchApp, "Call on tap", "Tapping a contact calls it instead of opening it")
                    // Unlike the other choices, this one stores an Int, so it uses getInt and
                    // setInt, with 0 when unset.
                    ChoiceRow(
                        "Default SIM",
                        listOf(0 to "Ask", 1 to "SIM 1", 2 to "SIM 2"),
                        remember { mutableStateOf(prefs.getInt("default_sim", 0)) }
                    ) { prefs.setInt("default_sim", it) }
                    PrefSwitch(prefs, "proximity_sensor_bg", true, Icons.Outlined.SensorOccupied, "Screen off near ear", "Turn the screen off while the phone is at your ear")
                    PrefSwitch(prefs, "pocket_mode_prevention", false, Icons.Outlined.Block, "Pocket mode", "Ignore swipes while the phone is in a pocket")
                    PrefSwitch(prefs, "auto_speaker", false, Icons.Outlined.SpeakerPhone, "Auto speaker", "Switch to the speaker when the phone leaves your ear")
                    // The count updates as soon as the dialog edits blockedContactsList, because
                    // both read the same state.
                    RivoListItem(
                        icon = Icons.Outlined.Block,
                        iconTint = MaterialTheme.colorScheme.error,
                        title = "Blocked numbers",
                        description = "${blockedContactsList.value.size} blocked",
                        trailingIcon = Icons.Default.ChevronRight,
                        onClick = { showBlockedNumbersDialog.value = true },
                    )
                }
            }
            item {
                SettingsSection("Haptics") {
                    PrefSwitch(prefs, "app_haptics_enabled", true, Icons.Outlined.Vibration, "Haptic feedback", "Vibrate when a contact is tapped")
                    // ChoiceRow updates hapticStrength itself, and this lambda only persists the
                    // choice.
                    ChoiceRow(
                        "Strength",
                        listOf("light" to "Light", "medium" to "Medium", "strong" to "Strong", "custom" to "Custom"),
                        hapticStrength
                    ) { prefs.setString("app_haptics_strength", it) }
                    // The slider shows only for Custom; the stored intensity is kept when another
                    // strength is chosen.
                    if (hapticStrength.value == "custom") {
                        // Every drag step writes the preference, not only the final value.
                        Slider(
                            value = hapticIntensity,
                            onValueChange = { hapticIntensity = it; prefs.setFloat("haptics_custom_intensity", it) },
                            modifier = Modifier.padding(horizontal = 16.dp)
                        )
                    }
                }
            }
        }
    }

    // Closing the dialog removes the LaunchedEffect from composition, so each opening runs a new
    // load.
    if (showBlockedNumbersDialog.value) {
        // The candidates are loaded when the dialog opens: distinct call-log numbers and every
        // number of every contact, each as (normalized, display number, name).
        LaunchedEffect(Unit) {
            // Recents fall back to the number when the log has no name, for example (5551234567,
            // "+1 555 123 4567", "+1 555 123 4567"). Numbers without digits are dropped, and the
            // first log entry for a number wins.
            recents = callLogRepo.getCallLogs()
                .map { Triple(normalizeNumber(it.number), it.number, it.name ?: it.number) }
                .filter { it.first.isNotEmpty() }.distinctBy { it.first }
            // A contact with several numbers yields one entry per number, each under the contact's
            // name; a number shared by two contacts keeps only the first contact.
            contactNumbers = contactsRepo.getAllContacts()
                .flatMap { c -> c.phoneNumbers.map { Triple(normalizeNumber(it), it, c.name) } }
                .filter { it.first.isNotEmpty() }.distinctBy { it.first }
            isLoading.value = false
        }
        // The query is trimmed, so a query made only of spaces matches every entry.
        val q = searchQuery.value.trim()
        // The name match ignores case but the number match does not. The number is compared as
        // displayed, so "555 123" matches only when the stored number is written with that
        // spacing.
        val matches = { t: Triple<String, String, String> -> t.third.contains(q, true) || t.second.contains(q) }
        // Filtering reruns on each recomposition, so typing in the search field narrows both lists
        // at once.
        Dialog(onDismissRequest = { showBlockedNumbersDialog.value = false }) {
            BlockedNumbersDialogContent(
                searchQuery, blockedNumbersTab, recents.filter(matches), prefs, contactNumbers.filter(matches),
                isLoading, blockedContactsList, blockedNumberInput, showBlockedNumbersDialog
            )()
        }
    }
}

/** Body of the blocked numbers dialog: manual entry, search, Recents/Contacts tabs and Done. */
@Composable
internal fun BlockedNumbersDialogBody(
    searchQuery: MutableState<String>,
    blockedNumbersTab: MutableState<Int>,
    filteredRecents: List<Triple<String, String, String>>,
    prefs: PreferenceManager,
    filteredContacts: List<Triple<String, String, String>>,
    isLoading: MutableState<Boolean>,
    blockedContactsList: MutableState<List<String>>,
    blockedNumberInput: MutableState<String>,
    showBlockedNumbersDialog: MutableState<Boolean>
) = Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
    Text("Blocked numbers", style = MaterialTheme.typography.titleLarge)
    Row(verticalAlignment = Alignment.CenterVertically) {
        // This is free text with a phone keyboard, and nothing is checked until Add is pressed.
        OutlinedTextField(
            value = blockedNumberInput.value,
            onValueChange = { blockedNumberInput.value = it },
            modifier = Modifier.weight(1f),
            label = { Text("Number to block") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone)
        )
        Spacer(Modifier.width(8.dp))
        // Add normalizes first, so "+44 20 7946 0958" is stored as "2079460958". Input with no
        // digits, or a number already in the list, changes nothing, and the field is cleared in
        // every case.
        Button(onClick = {
            val n = normalizeNumber(blockedNumberInput.value)
            if (n.isNotEmpty() && n !in blockedContactsList.value) {
                // The state is updated before the preference, and afterwards both hold the same
                // list.
                blockedContactsList.value = blockedContactsList.value + n
                prefs.setString("blocked_numbers", blockedContactsList.value.joinToString(","))
            }
            blockedNumberInput.value = ""
        }) { Text("Add") }
    }
    // This text drives the filtering done by the caller, so the lists arrive here already
    // filtered.
    OutlinedTextField(
        value = searchQuery.value,
        onValueChange = { searchQuery.value = it },
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text("Search") },
        singleLine = true
    )
    // Index 0 is Recents and 1 is Contacts, matching the branch below.
    PrimaryTabRow(selectedTabIndex = blockedNumbersTab.value) {
        listOf("Recents", "Contacts").forEachIndexed { i, label ->
            Tab(selected = blockedNumbersTab.value == i, onClick = { blockedNumbersTab.value = i }, text = { Text(label) })
        }
    }
    // While loading, a spinner replaces both lists.
    if (isLoading.value) {
        CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
    } else {
        // The height is capped at 400 dp so a long list scrolls inside the dialog.
        LazyColumn(Modifier.heightIn(max = 400.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            if (blockedNumbersTab.value == 0) {
                items(filteredRecents.size) { i -> BlockedRecentsRow(filteredRecents, blockedContactsList, prefs)(this, i) }
            } else {
                items(filteredContacts.size) { i -> BlockedContactsRow(filteredContacts, blockedContactsList, prefs)(this, i) }
            }
        }
    }
    // Done only closes the dialog, because every change was already saved when it was made.
    TextButton(onClick = { showBlockedNumbersDialog.value = false }, Modifier.align(Alignment.End)) { Text("Done") }
}

/** One candidate row: name, number, and a Block/Unblock button that stores the new list. */
@Composable
internal fun BlockedContactDetails(
    number: String,
    name: String,
    prefs: PreferenceManager,
    normalizedNumber: String,
    isBlocked: Boolean,
    blockedContactsListState: MutableState<List<String>>
) = Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
    Column(Modifier.weight(1f)) {
        Text(name, style = MaterialTheme.typography.bodyLarge)
        // The number line is hidden when it equals the name, as it does for log entries without a
        // name.
        if (number != name) Text(number, style = MaterialTheme.typography.bodySmall)
    }
    // Toggling rebuilds the list, for example blocking 5551234567 when the list is ["111"] stores
    // "111,5551234567". Unblocking removes the first matching entry. The caller decides isBlocked.
    FilledTonalButton(onClick = {
        val new = if (isBlocked) blockedContactsListState.value - normalizedNumber else blockedContactsListState.value + normalizedNumber
        blockedContactsListState.value = new
        prefs.setString("blocked_numbers", new.joinToString(","))
    }) { Text(if (isBlocked) "Unblock" else "Block") }
}

/** Top bar of the settings screens; a null navigator means no back button (the Settings tab). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SettingsTopBar(title: String, navigator: DestinationsNavigator?) = TopAppBar(
    title = { Text(title) },
    navigationIcon = {
        if (navigator != null) IconButton(onClick = { navigator.navigateUp() }) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
        }
    }
)

/**
 * Places the SectionLabel title above a RivoExpressiveCard that holds the section's rows.
 */
@Composable
internal fun SettingsSection(title: String, content: @Composable () -> Unit) = Column {
    SectionLabel(title)
    RivoExpressiveCard { content() }
}

/**
 * A row with a chevron that navigates to the given Direction when tapped.
 */
@Composable
private fun NavRow(navigator: DestinationsNavigator, to: Direction, icon: ImageVector, title: String, description: String) =
    RivoListItem(
        icon = icon,
        iconTint = MaterialTheme.colorScheme.primary,
        title = title,
        description = description,
        trailingIcon = Icons.Default.ChevronRight,
        onClick = { navigator.navigate(to) },
    )

/** A switch bound to one Boolean preference. */
@Composable
internal fun PrefSwitch(prefs: PreferenceManager, key: String, default: Boolean, icon: ImageVector, title: String, description: String) {
    // The value is read once when this row enters composition, so changes made elsewhere to the
    // same key are not picked up until the row is recreated. Each toggle writes the preference at
    // once.
    var checked by remember { mutableStateOf(prefs.getBoolean(key, default)) }
    RivoSwitchListItem(
        icon = icon,
        iconTint = MaterialTheme.colorScheme.primary,
        title = title,
        description = description,
        checked = checked,
        onCheckedChange = { checked = it; prefs.setBoolean(key, it) },
    )
}

/** A titled row of segmented buttons; onSelect stores the chosen value. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun <T> ChoiceRow(title: String, options: List<Pair<T, String>>, selected: MutableState<T>, onSelect: (T) -> Unit) =
    Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
        Text(title, style = MaterialTheme.typography.bodyLarge)
        SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth().padding(top = 8.dp)) {
            // Selection compares each option's value by equality. A tap sets the shared state
            // first and then calls onSelect to store it. itemShape(i, size) rounds the outer ends
            // of the first and last buttons.
            options.forEachIndexed { i, (value, label) ->
                SegmentedButton(
                    selected = selected.value == value,
                    onClick = { selected.value = value; onSelect(value) },
                    shape = SegmentedButtonDefaults.itemShape(i, options.size)
                ) { Text(label, maxLines = 1) }
            }
        }
    }
