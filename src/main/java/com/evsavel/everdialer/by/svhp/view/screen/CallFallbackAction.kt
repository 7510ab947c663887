package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.runtime.MutableState

/**
 * Fallback passed to [placeCallWithSimPreference]. Stashes the number and
 * opens the SIM-picker dialog.
 */
internal class CallFallbackAction(
    private val phoneNumber: String,
    private val pendingCallNumber: MutableState<String?>,
    private val showSimPicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The number is stored before the picker opens so the dialog can call it once a SIM is
        // chosen.
        pendingCallNumber.value = phoneNumber
        showSimPicker.value = true
    }
}
