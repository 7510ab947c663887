package com.evsavel.everdialer.by.svhp.view.screen

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.telecom.TelecomManager
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.controller.util.placeCallWithSimPreference

// Calls [number] on the `default_sim` SIM, or opens the SIM picker; without CALL_PHONE the number waits
// in pendingCallNumber while the permissions are requested.
internal fun initiateCall(
    context: Context,
    callPermissionLauncher: ActivityResultLauncher<Array<String>>,
    telecomManager: TelecomManager?,
    prefs: PreferenceManager,
    pendingCallNumber: MutableState<in String>,
    showSimPicker: MutableState<Boolean>,
    number: String,
) {
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
        placeCallWithSimPreference(context, number, prefs.getInt("default_sim", 0)) {
            pendingCallNumber.value = number
            showSimPicker.value = true
        }
    } else {
        pendingCallNumber.value = number
        callPermissionLauncher.launch(arrayOf(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE))
    }
}
