/*
 * Filters contacts for a typed query and hands the matches, with the call state, to
 * SearchResultsAnimatedContent. The contact list comes from a ContactsViewModel shared with the
 * hosting activity. A call first goes through a CALL_PHONE permission request, whose result reads
 * pendingSearchCallNumber. It then goes through placeCallWithSimPreference with the stored default
 * SIM, and can end in a SIM picker dialog that calls makeCall. While the screen is shown, the
 * window resizes for the keyboard, and the field takes focus once on arrival.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import android.Manifest
import android.app.Activity
import android.telecom.TelecomManager
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import com.evsavel.everdialer.by.svhp.controller.ContactsViewModel
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.controller.util.makeCall
import com.evsavel.everdialer.by.svhp.controller.util.placeCallWithSimPreference
import com.evsavel.everdialer.by.svhp.view.components.SimPickerDialog
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject

@Destination<RootGraph>
@Composable
fun SearchScreen(navigator: DestinationsNavigator) {
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current
    val focusRequester = remember { FocusRequester() }
    val prefs = koinInject<PreferenceManager>()
    // Scoping the view model to the activity rather than the navigation entry means this screen
    // reads the same ContactsViewModel instance as other screens of that activity; the hosting
    // activity must be a ComponentActivity or the cast throws.
    val contactsVM = koinViewModel<ContactsViewModel>(viewModelStoreOwner = LocalActivity.current as ComponentActivity)
    val allContacts = contactsVM.allContacts.collectAsState()
    val telecomManager: TelecomManager? = context.getSystemService(TelecomManager::class.java)
    val searchQuery = remember { mutableStateOf("") }
    val pendingSearchCallNumber = remember { mutableStateOf<String?>(null) }
    val showSimPicker = remember { mutableStateOf(false) }
    // The callback receives a map of permission to grant result, and a call is placed only when
    // CALL_PHONE is granted and a non-empty number is pending; otherwise the result is dropped.
    // The stored "default_sim", 0 when unset, goes to placeCallWithSimPreference, whose trailing
    // lambda sets showSimPicker to open the dialog at the end of this function.
    val callPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        val number = pendingSearchCallNumber.value
        if (it[Manifest.permission.CALL_PHONE] == true && !number.isNullOrEmpty())
            placeCallWithSimPreference(context, number, prefs.getInt("default_sim", 0)) { showSimPicker.value = true }
    }
    // A contact matches by name, or by number when the query holds digits.
    val searchResults = remember {
        // derivedStateOf tracks both searchQuery and allContacts, so remember needs no keys and
        // the list recomputes when either changes. Example: " +1 555 " trims to "+1 555" with
        // digits "1555"; a number "+1 555 0100" (digits "15550100") matches, but "555-0100"
        // (digits "5550100") does not. A query with no digits, such as "bob", matches names only,
        // and a blank query gives an empty list.
        derivedStateOf {
            val q = searchQuery.value.trim()
            val digits = q.filter(Char::isDigit)
            if (q.isEmpty()) emptyList() else allContacts.value.filter { c ->
                c.name.contains(q, ignoreCase = true) ||
                    digits.isNotEmpty() && c.phoneNumbers.any { n -> n.filter(Char::isDigit).contains(digits) }
            }
        }
    }
    // The previous mode is read before switching to adjust-resize (0 when the context is not an
    // Activity) and handed, with the window, to the DisposableEffectResult built by
    // SoftInputModeRestore, whose dispose runs when this effect leaves composition.
    DisposableEffect(Unit) {
        val w = (context as? Activity)?.window
        val prev = w?.attributes?.softInputMode ?: 0
        w?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        SoftInputModeRestore(w, prev)
    }
    // Runs once after the first composition, by which point the focusRequester modifier is
    // attached to the field.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }

    Column(Modifier.fillMaxSize().statusBarsPadding().verticalScroll(rememberScrollState())) {
        OutlinedTextField(
            value = searchQuery.value,
            onValueChange = { searchQuery.value = it },
            modifier = Modifier.fillMaxWidth().padding(16.dp).focusRequester(focusRequester),
            placeholder = { Text("Search contacts") },
            singleLine = true,
            shape = RoundedCornerShape(28.dp),
            leadingIcon = {
                IconButton(onClick = { navigator.navigateUp() }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                }
            },
            trailingIcon = { ClearSearchButton(focusManager, searchQuery)() }
        )
        // The state object itself, not its current list, is passed down.
        AnimatedVisibility(searchResults.value.isNotEmpty()) {
            SearchResultsAnimatedContent(searchResults, navigator, context, telecomManager, prefs, callPermissionLauncher,
                pendingSearchCallNumber, showSimPicker)
        }
        // Room to scroll the last result above the floating nav pill.
        Spacer(Modifier.height(96.dp))
    }
    // Copying the state into a local lets isNullOrEmpty smart-cast it to String, and fixes the
    // number onSelect dials to the one seen in this composition.
    val pending = pendingSearchCallNumber.value
    if (showSimPicker.value && !pending.isNullOrEmpty()) SimPickerDialog(
        onDismiss = { showSimPicker.value = false },
        onSelect = { h -> makeCall(context, pending, h); showSimPicker.value = false }
    )
}
