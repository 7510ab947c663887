/*
 * Hosts the dial pad. The typed number lives in numberState, which feeds both the pad content and
 * a T9 search over all contacts, and the matches show in a scrolling list above the pad. A number
 * waiting to be called is parked in pendingSearchCallNumberState; both the permission callback and
 * the SIM picker read it. Preference-backed flags are read again whenever settingsChanged emits.
 * The fake-call sheet and the SIM picker are overlays driven by their own boolean states, which
 * the child contents receive.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import android.Manifest
import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import android.telecom.TelecomManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import com.evsavel.everdialer.by.svhp.controller.ContactsViewModel
import com.evsavel.everdialer.by.svhp.controller.util.FakeCallManager
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.controller.util.makeCall
import com.evsavel.everdialer.by.svhp.controller.util.placeCallWithSimPreference
import com.evsavel.everdialer.by.svhp.modal.data.Contact
import com.evsavel.everdialer.by.svhp.view.components.SimPickerDialog
import com.evsavel.everdialer.by.svhp.view.screen.settings.AddMode
import com.evsavel.everdialer.by.svhp.view.screen.settings.FakeCallAddSheet
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject

/**
 * When phoneNumber is given it seeds the typed number once. The state is remembered without a key,
 * so a later change to the argument does not reset what was typed.
 */
@Destination<RootGraph>
@Composable
fun DialPadScreen(navigator: DestinationsNavigator, phoneNumber: String? = null) {
    val context = LocalContext.current
    val haptic = LocalHapticFeedback.current
    @Suppress("DEPRECATION") val clipboard = LocalClipboardManager.current
    val prefs = koinInject<PreferenceManager>()
    val settingsState = prefs.settingsChanged.collectAsState()
    // Keyed on settingsState.value, so the preference is read again each time settingsChanged
    // emits a new value rather than staying at its first reading.
    val fakeCallInContextMenu = remember(settingsState.value) { prefs.getBoolean("fake_call_in_context_menu", false) }
    val numberState = remember { mutableStateOf(phoneNumber.orEmpty()) }
    val showOverflowMenuState = remember { mutableStateOf(false) }
    val showFakeCallSheetState = remember { mutableStateOf(false) }
    val pendingSearchCallNumberState = remember { mutableStateOf("") }
    val showSimPickerState = remember { mutableStateOf(false) }
    val telecomManager = context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
    // A call is placed only when CALL_PHONE was granted and a number is pending. A denial leaves
    // the pending number in place. default_sim falls back to 0, and the trailing lambda opens the
    // SIM picker if placeCallWithSimPreference invokes it.
    val callPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        if (it[Manifest.permission.CALL_PHONE] == true && pendingSearchCallNumberState.value.isNotEmpty())
            placeCallWithSimPreference(context, pendingSearchCallNumberState.value, prefs.getInt("default_sim", 0)) { showSimPickerState.value = true }
    }
    val screenHeight = LocalConfiguration.current.screenHeightDp.toFloat()
    // One pool for the key tones, released when the screen leaves.
    val soundPool = remember {
        // Two streams let a new key tone start while the previous one is still playing. The
        // sonification usage and content type mark the sounds as interface feedback.
        SoundPool.Builder().setMaxStreams(2).setAudioAttributes(
            AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()
        ).build()
    }
    // Keyed on the remembered pool, so release runs once, when the screen leaves composition.
    DisposableEffect(soundPool) { onDispose { soundPool.release() } }
    // Scoped to the activity rather than this destination. Any composable asking with that
    // activity gets the same instance, and it outlives this screen's back-stack entry.
    val contactsVM = koinViewModel<ContactsViewModel>(viewModelStoreOwner = LocalActivity.current as ComponentActivity)
    val allContacts = contactsVM.allContacts.collectAsState()
    // derivedStateOf recomputes the matches only when the contact list or the typed number
    // changes, not on every recomposition.
    val searchResults = remember { derivedStateOf { t9Filter(allContacts.value, numberState.value) } }
    // The floating pill nav (64 dp + 16 dp margin) stays over every screen, so the pad sits above it.
    val pillNav = remember(settingsState.value) { prefs.getBoolean("pill_style_nav", true) }

    // Bottom arrangement stacks the results above the pad at the foot of the screen. The bottom
    // padding is 80 dp only while the pill nav setting is on.
    Column(Modifier.fillMaxSize().navigationBarsPadding().padding(bottom = if (pillNav) 80.dp else 0.dp), verticalArrangement = Arrangement.Bottom) {
        // weight(1f, fill = false) lets the results take at most the height the pad leaves,
        // shrinking to their content when shorter; the inner verticalScroll handles overflow. With
        // no digits typed or no match, the list hides.
        AnimatedVisibility(searchResults.value.isNotEmpty(), Modifier.weight(1f, fill = false).padding(horizontal = 12.dp)) {
            Box(Modifier.verticalScroll(rememberScrollState())) {
                with(DialPadResultsSurface(searchResults, navigator, context, telecomManager, prefs, callPermissionLauncher,
                    pendingSearchCallNumberState, showSimPickerState)) { invoke() }
            }
        }
        // A transition state that starts at false with target true makes the pad slide up by its
        // full height and fade in once, on first composition. Because the state is remembered, the
        // animation does not replay on recomposition.
        AnimatedVisibility(
            visibleState = remember { MutableTransitionState(false).apply { targetState = true } },
            enter = slideInVertically { it } + fadeIn()
        ) {
            Column {
                // DialPadAnimatedContent returns a function that takes the
                // AnimatedVisibilityScope, which is passed explicitly as this@AnimatedVisibility.
                DialPadAnimatedContent(screenHeight, haptic, numberState, showOverflowMenuState, clipboard, fakeCallInContextMenu,
                    showFakeCallSheetState, soundPool, context, telecomManager, prefs, callPermissionLauncher, settingsState,
                    pendingSearchCallNumberState, showSimPickerState)(this@AnimatedVisibility)
            }
        }
    }

    // Confirming adds the entry through FakeCallManager and closes the sheet. The typed number is
    // passed in as highlightNumber.
    if (showFakeCallSheetState.value) FakeCallAddSheet(
        mode = AddMode.Number,
        onDismiss = { showFakeCallSheetState.value = false },
        onConfirm = { entry, time -> FakeCallManager.addEntry(context, prefs, entry, time); showFakeCallSheetState.value = false },
        highlightNumber = numberState.value
    )
    // pending is read once per composition, so onSelect dials the number that was pending when the
    // dialog was composed. An empty pending number keeps the picker hidden even while
    // showSimPickerState is true.
    val pending = pendingSearchCallNumberState.value
    if (showSimPickerState.value && pending.isNotEmpty()) SimPickerDialog(
        onDismiss = { showSimPickerState.value = false },
        onSelect = { h -> makeCall(context, pending, h); showSimPickerState.value = false }
    )
}

// Letters of each key, as on the pad's sub-labels.
private val t9Letters = mapOf('2' to "ABC", '3' to "DEF", '4' to "GHI", '5' to "JKL", '6' to "MNO", '7' to "PQRS", '8' to "TUV", '9' to "WXYZ")

// Contacts whose name spelled on the keys, or one of whose numbers, contains the typed digits.
internal fun t9Filter(contacts: List<Contact>, number: String): List<Contact> {
    // Non-digits are dropped first, so "+1 (555)" searches "1555". A query with no digits matches
    // nothing.
    val typed = number.filter(Char::isDigit)
    if (typed.isEmpty()) return emptyList()
    // Each name is mapped character by character to keys. Digits stay, letters in t9Letters become
    // their key, and any other character becomes a space, so a match cannot run across it.
    // Example: "Ann-Lee" becomes "266 533"; typing "66" matches it, but "6653" does not. Phone
    // numbers are compared as digit-only substrings.
    return contacts.filter { c ->
        val keys = c.name.uppercase().map { ch -> if (ch.isDigit()) ch else t9Letters.entries.firstOrNull { ch in it.value }?.key ?: ' ' }
        keys.joinToString("").contains(typed) || c.phoneNumbers.any { it.filter(Char::isDigit).contains(typed) }
    }
}
