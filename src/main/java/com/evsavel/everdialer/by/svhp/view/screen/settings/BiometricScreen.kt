/*
 * Each security option is loaded once from PreferenceManager into Compose state and written back
 * as it changes; the locked numbers are the exception and are written only when the picker's Done
 * is pressed. A method dialog picks the unlock type. PIN and password go through setup dialogs
 * before anything is saved, and "system" is saved only after device biometrics are checked. Call
 * lock can be narrowed to chosen contacts through a full-screen picker that edits a private copy
 * of the locked-number set. The helpers below share one rule: a contact counts as locked when any
 * of its normalized numbers is in that set.
 */
package com.evsavel.everdialer.by.svhp.view.screen.settings

import android.widget.Toast
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.outlined.Fingerprint
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.People
import androidx.compose.material.icons.outlined.PhoneLocked
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.modal.data.Contact
import com.evsavel.everdialer.by.svhp.modal.interface_.IContactsRepository
import com.evsavel.everdialer.by.svhp.view.components.RivoListItem
import com.evsavel.everdialer.by.svhp.view.components.RivoSwitchListItem
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import org.koin.compose.koinInject

/**
 * Security settings: the unlock method ("biometrics_type": "", "system", "pin", "password"), app
 * lock, and call lock ("biometrics_call_lock", "call_lock_mode" all/selected, and
 * "call_lock_numbers", the picked contacts' numbers in normalized form, comma-joined).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Destination<RootGraph>
@Composable
fun BiometricScreen(navigator: DestinationsNavigator) {
    val prefs: PreferenceManager = koinInject()
    val contactsRepo: IContactsRepository = koinInject()
    val context = androidx.compose.ui.platform.LocalContext.current
    val biometricsType = remember { mutableStateOf(prefs.getString("biometrics_type", "").orEmpty()) }
    val appLockEnabled = remember { mutableStateOf(prefs.getBoolean("biometrics_app_lock", false)) }
    val callLockEnabled = remember { mutableStateOf(prefs.getBoolean("biometrics_call_lock", false)) }
    val callLockMode = remember { mutableStateOf(prefs.getString("call_lock_mode", "all") ?: "all") }
    val lockedNumbers = remember {
        // The stored string is split on commas with blanks dropped, so "" gives an empty set and
        // "a,,b" gives {a, b}; Done in the picker writes it back with the same separator.
        mutableStateOf(prefs.getString("call_lock_numbers", "").orEmpty().split(",").filter(String::isNotEmpty).toSet())
    }
    val showTypeSheet = remember { mutableStateOf(false) }
    val showContactPicker = remember { mutableStateOf(false) }
    // "pin" or "password" while its setup dialog is open
    var settingUp by remember { mutableStateOf<String?>(null) }
    var contacts by remember { mutableStateOf(emptyList<Contact>()) }
    // Contacts load once when the screen enters composition; until then the list is empty, so the
    // selected count reads 0 and the picker shows no rows and no Done button.
    LaunchedEffect(Unit) { contacts = contactsRepo.getAllContacts() }

    var visible by remember { mutableStateOf(false) }
    // Flipping visible after the first composition makes the offset animate from 24dp to 0 and
    // alpha from 0 to 1; both animated states are handed to BiometricScreenContent.
    LaunchedEffect(Unit) { visible = true }
    val offsetY = animateDpAsState(if (visible) 0.dp else 24.dp, label = "offsetY")
    val alpha = animateFloatAsState(if (visible) 1f else 0f, label = "alpha")
    // The first of each pair is the stored biometrics_type value and the second its label; the
    // label lookup at the Scaffold needs the stored type to be one of these four keys, since first
    // throws when none matches.
    val types = listOf("" to "None", "system" to "Fingerprint / face", "pin" to "PIN", "password" to "Password")
    // Keeps the shown method and the stored one in step.
    fun setType(type: String) {
        biometricsType.value = type
        prefs.setString("biometrics_type", type)
    }

    // The count passed last is of contacts with at least one number in the saved set, not the
    // set's size, so a contact with two locked numbers counts once.
    Scaffold(topBar = { SettingsTopBar("Security", navigator) }) { p ->
        BiometricScreenContent(
            p, offsetY, alpha, types.first { it.first == biometricsType.value }.second, showTypeSheet, biometricsType, prefs,
            appLockEnabled, callLockEnabled, callLockMode, showContactPicker,
            contacts.count { isContactSelected(lockedNumbers, it) }
        )
    }

    if (showTypeSheet.value) AlertDialog(
        onDismissRequest = { showTypeSheet.value = false },
        title = { Text("Authentication method") },
        text = {
            Column {
                types.forEach { (type, label) ->
                    Row(
                        Modifier.fillMaxWidth().clickable {
                            // The sheet closes before the choice is handled. PIN and password are
                            // not saved yet: they open a setup dialog, and the type changes only
                            // when that dialog reports a value. "system" is saved only when
                            // BiometricManager reports BIOMETRIC_SUCCESS for strong or weak
                            // biometrics; otherwise a toast explains and the old method stays.
                            // None ("") is saved at once.
                            showTypeSheet.value = false
                            when (type) {
                                "pin", "password" -> settingUp = type
                                "system" -> if (BiometricManager.from(context).canAuthenticate(BIOMETRIC_STRONG or BIOMETRIC_WEAK) ==
                                    BiometricManager.BIOMETRIC_SUCCESS) setType(type)
                                else Toast.makeText(context, "No fingerprint or face is set up on this device", Toast.LENGTH_LONG).show()
                                else -> setType(type)
                            }
                        }.padding(vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(selected = biometricsType.value == type, onClick = null)
                        Spacer(Modifier.width(12.dp))
                        Text(label)
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = { showTypeSheet.value = false }) { Text("Cancel") } },
    )
    // Dismissing either setup dialog only clears settingUp, so the previous method and stored
    // value remain; on success the value is written under its own key before the type switches.
    when (settingUp) {
        "pin" -> PinSetupDialog(
            onPinSet = { prefs.setString("biometrics_pin", it); setType("pin"); settingUp = null },
            onDismiss = { settingUp = null }
        )
        "password" -> PasswordSetupDialog(
            onPasswordSet = { prefs.setString("biometrics_password", it); setType("password"); settingUp = null },
            onDismiss = { settingUp = null }
        )
    }
    if (showContactPicker.value) {
        // This lambda is the picker's onDismiss, so it runs both on cancel and after Done has
        // stored the selection.
        ContactPickerDialog(contacts, lockedNumbers, prefs) { showContactPicker.value = false }
    }
}

/** Full-screen picker of the contacts whose calls are locked; Done stores their numbers. */
@Composable
private fun ContactPickerDialog(
    contacts: List<Contact>,
    lockedNumbers: MutableState<Set<String>>,
    prefs: PreferenceManager,
    onDismiss: () -> Unit,
) = Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
    // A working copy taken once when the dialog opens; toggles replace it with new sets, so
    // lockedNumbers and the stored preference stay unchanged unless Done is pressed.
    val selected = remember { mutableStateOf(lockedNumbers.value) }
    val query = remember { mutableStateOf("") }
    Surface(Modifier.fillMaxSize()) {
        Column {
            ContactPickerHeader(onDismiss, contacts, selected, query)
            val q = query.value.trim()
            LazyColumn(Modifier.weight(1f)) {
                // Name matching ignores case, but number matching is a plain substring test on the
                // raw number, so the query must follow its formatting; an empty query keeps every
                // contact. Keys are contact ids, which LazyColumn needs to be unique.
                items(contacts.filter { c -> c.name.contains(q, true) || c.phoneNumbers.any { it.contains(q) } }, key = { it.id }) { c ->
                    Row(
                        Modifier.fillMaxWidth().clickable(onClick = ToggleContactAction(c, selected)).padding(16.dp, 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(c.name, style = MaterialTheme.typography.bodyLarge)
                            Text(c.phoneNumbers.joinToString(), style = MaterialTheme.typography.bodySmall)
                        }
                        Checkbox(isContactSelected(selected, c), ToggleContactChange(c, selected))
                    }
                }
            }
            AnimatedVisibility(contacts.isNotEmpty(), Modifier.align(Alignment.CenterHorizontally).padding(16.dp)) {
                // The final count is taken from the working selection, not the saved set.
                ContactPickerDoneButton(contacts, { numbers ->
                    lockedNumbers.value = numbers
                    prefs.setString("call_lock_numbers", numbers.joinToString(","))
                    onDismiss()
                }, selected, contacts.count { isContactSelected(selected, it) })
            }
        }
    }
}

/**
 * Compares normalized numbers with the set, so one present number is enough to select a contact,
 * and a contact with no numbers is never selected.
 */
internal fun isContactSelected(selectedNumbers: MutableState<Set<String>>, contact: Contact): Boolean =
    contact.phoneNumbers.any { normalizeNumber(it) in selectedNumbers.value }

/**
 * The toggle is all-or-nothing per contact: if any of its numbers is in the set, all of its
 * normalized numbers are removed; otherwise all are added. Example: numbers A and B with only
 * normalized A in the set leaves neither after the toggle. Numbers that normalize to empty are
 * never added, and two contacts sharing a number select and deselect together.
 */
internal fun toggleContact(selectedNumbers: MutableState<Set<String>>, contact: Contact) {
    val numbers = contact.phoneNumbers.map(::normalizeNumber).filter(String::isNotEmpty).toSet()
    selectedNumbers.value =
        if (isContactSelected(selectedNumbers, contact)) selectedNumbers.value - numbers else selectedNumbers.value + numbers
}

@Composable
internal fun SectionLabel(text: String) = Text(
    text,
    Modifier.padding(start = 12.dp, bottom = 8.dp),
    color = MaterialTheme.colorScheme.primary,
    style = MaterialTheme.typography.labelLarge
)

@Composable
internal fun BiometricSettingsCard(
    prefs: PreferenceManager,
    appLockEnabled: MutableState<Boolean>,
    callLockEnabled: MutableState<Boolean>,
) {
    // Each switch writes its preference key as soon as it flips, alongside the state the screen
    // reads.
    RivoSwitchListItem(
        icon = Icons.Outlined.Lock,
        iconTint = MaterialTheme.colorScheme.primary,
        title = "App lock",
        description = "Unlock the app when it opens",
        checked = appLockEnabled.value,
        onCheckedChange = { appLockEnabled.value = it; prefs.setBoolean("biometrics_app_lock", it) },
    )
    HorizontalDivider(Modifier.padding(horizontal = 16.dp))
    RivoSwitchListItem(
        icon = Icons.Outlined.PhoneLocked,
        iconTint = MaterialTheme.colorScheme.primary,
        title = "Call lock",
        description = "Unlock before answering or using call controls",
        checked = callLockEnabled.value,
        onCheckedChange = { callLockEnabled.value = it; prefs.setBoolean("biometrics_call_lock", it) },
    )
}

@Composable
internal fun BiometricTypeCard(typeLabel: String, onClick: () -> Unit) = RivoListItem(
    icon = Icons.Outlined.Fingerprint,
    iconTint = MaterialTheme.colorScheme.primary,
    title = "Authentication method",
    description = typeLabel,
    trailingIcon = Icons.Default.ChevronRight,
    onClick = onClick,
)

/**
 * As an extension on SingleChoiceSegmentedButtonRowScope, this must be called inside a
 * SingleChoiceSegmentedButtonRow; itemShape(i, 2) gives each button its outer-end shape. Choosing
 * "selected" reopens the contact picker on every tap, while "all" leaves call_lock_numbers
 * untouched, so switching back later keeps the old picks.
 */
@Composable
internal fun SingleChoiceSegmentedButtonRowScope.LockModeSegmentedButtons(
    prefs: PreferenceManager,
    callLockMode: MutableState<String>,
    showContactPicker: MutableState<Boolean>,
) {
    val modes = listOf("all" to "All calls", "selected" to "Selected contacts")
    modes.forEachIndexed { i, (mode, label) ->
        SegmentedButton(
            selected = callLockMode.value == mode,
            onClick = {
                callLockMode.value = mode
                prefs.setString("call_lock_mode", mode)
                if (mode != "all") showContactPicker.value = true
            },
            shape = SegmentedButtonDefaults.itemShape(i, modes.size)
        ) { Text(label) }
    }
}

/**
 * Any mode other than "all" maps to the selected-contacts text, so an unexpected stored value
 * shows as that mode.
 */
internal fun lockModeContentData(mode: String): Triple<ImageVector, String, String> = when (mode) {
    "all" -> Triple(Icons.Outlined.Lock, "All calls", "Every call needs unlocking before it can be answered or controlled")
    else -> Triple(Icons.Outlined.People, "Selected contacts", "Only calls from the contacts you pick are locked")
}

@Composable
internal fun LockModeCardBody(icon: ImageVector, mode: String, title: String, desc: String, selectedContactCount: Int) =
    Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(16.dp))
        Column {
            Text(title, style = MaterialTheme.typography.titleSmall)
            Text(desc, style = MaterialTheme.typography.bodySmall)
            // Uses the same test as lockModeContentData's fallback, so the count appears for every
            // mode other than "all".
            if (mode != "all") Text("$selectedContactCount contacts selected", style = MaterialTheme.typography.bodySmall)
        }
    }
