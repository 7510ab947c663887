package com.evsavel.everdialer.by.svhp.controller.util

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager

/** Places a call through Telecom, on [handle]'s SIM when given; without CALL_PHONE it does nothing. */
fun makeCall(context: Context, number: String, handle: PhoneAccountHandle? = null) {
    val telecom = context.getSystemService(TelecomManager::class.java) ?: return
    val extras = Bundle().apply { handle?.let { putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, it) } }
    try {
        telecom.placeCall(Uri.fromParts("tel", number, null), extras)
    } catch (_: SecurityException) { }
}

/**
 * Calls on SIM [simPref] (1 or 2) when it exists; with 0 (ask) or an absent SIM and several SIMs it calls
 * [onNeedSimPicker]; with one SIM or none the system's default account is used.
 */
fun placeCallWithSimPreference(context: Context, number: String, simPref: Int, onNeedSimPicker: () -> Unit) {
    val accounts = try {
        context.getSystemService(TelecomManager::class.java)?.callCapablePhoneAccounts.orEmpty()
    } catch (_: SecurityException) { emptyList() }
    when {
        simPref in 1..accounts.size -> makeCall(context, number, accounts[simPref - 1])
        accounts.size > 1 -> onNeedSimPicker()
        else -> makeCall(context, number)
    }
}
