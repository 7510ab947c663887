/*
 * Decides what a tap on a contact tile does, using a stored preference and the contact's numbers.
 * With direct calling on and a number present, it checks CALL_PHONE at tap time. If the permission
 * is granted, it passes the number, the SIM preference and a CallFallbackAction to
 * placeCallWithSimPreference; otherwise it records the number in pendingCallNumber and requests
 * permissions through the supplied launcher. Every other case opens the details screen for the
 * contact's id.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat

import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.controller.util.placeCallWithSimPreference
import com.evsavel.everdialer.by.svhp.modal.data.Contact
import com.ramcosta.composedestinations.generated.destinations.ContactDetailsScreenDestination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

/**
 * Tile onClick callback. Behavior split by the "direct_call_on_tap"
 * preference:
 *  - ON  → place a call immediately to the contact's first number, applying
 *          the SIM preference; if CALL_PHONE is missing, stashes the number
 *          and requests CALL_PHONE and READ_PHONE_STATE.
 *  - OFF (or no number) → navigate to [ContactDetailsScreenDestination].
 */
internal class ContactTapAction(
    private val prefs: PreferenceManager,
    private val contact: Contact,
    private val context: Context,
    private val simPref: Int,
    private val callPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val navigator: DestinationsNavigator,
    private val pendingCallNumber: MutableState<String?>,
    private val showSimPicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Defaults to true, so an unset preference means a tap places a call.
        val directCall = prefs.getBoolean("direct_call_on_tap", true)
        // An empty phoneNumbers list gives null, which sends the tap to the details screen.
        val phone = contact.phoneNumbers.firstOrNull()
        if (!directCall || phone == null) {
            navigator.navigate(ContactDetailsScreenDestination(contact.id))
            return
        }
        // Checked on every tap, so a permission granted or revoked between taps takes effect.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            placeCallWithSimPreference(
                context,
                phone,
                simPref,
                CallFallbackAction(
                    phoneNumber = phone,
                    pendingCallNumber = pendingCallNumber,
                    showSimPicker = showSimPicker,
                ),
            )
        } else {
            // Stored before launching because the launch returns before the user answers, and this
            // method keeps no other copy of the number.
            pendingCallNumber.value = phone
            val perms = arrayOf(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE)
            callPermissionLauncher.launch(perms)
        }
    }
}
