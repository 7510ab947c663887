/*
 * Registers a self-managed phone account and asks Telecom for new incoming calls on it. Telecom
 * then calls onCreateIncomingConnection, which builds a ringing FakeConnection carrying the number
 * and name from the extras. The connection plays the default ringtone when its incoming UI is
 * shown. It stops the ringtone on answer, reject, disconnect or abort.
 */
package com.evsavel.everdialer.by.svhp.controller

import android.content.ComponentName
import android.content.Context
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.telecom.Connection
import android.telecom.ConnectionRequest
import android.telecom.ConnectionService
import android.telecom.DisconnectCause
import android.telecom.PhoneAccount
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager

/**
 * Places fake incoming calls through a self-managed phone account; Telecom then hands them to CallService
 * like real calls. Telecom does not ring self-managed calls, so the connection plays the ringtone itself.
 */
class FakeCallConnectionService : ConnectionService() {
    companion object {
        private const val EXTRA_NAME = "fake_call_name"

        /**
         * The same handle is needed for registering the account and for every call, so both build
         * it here from the component and a fixed ID.
         */
        private fun handle(context: Context) =
            PhoneAccountHandle(ComponentName(context, FakeCallConnectionService::class.java), "fake_calls")

        /**
         * Runs before every fake call, so the account exists even if it was never registered. A
         * SecurityException is swallowed, and the account then stays unregistered.
         */
        fun ensureRegistered(context: Context) {
            val account = PhoneAccount.builder(handle(context), "Fake calls")
                .setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED).build()
            try {
                context.getSystemService(TelecomManager::class.java)?.registerPhoneAccount(account)
            } catch (_: SecurityException) { }
        }

        /**
         * The id is placed only in the extras. onCreateIncomingConnection reads the address and
         * name but not the id.
         */
        fun placeFakeIncomingCall(context: Context, id: String, displayName: String, phoneNumber: String) {
            ensureRegistered(context)
            val extras = Bundle().apply {
                putParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS, Uri.fromParts("tel", phoneNumber, null))
                putString("fake_call_id", id)
                putString(EXTRA_NAME, displayName)
            }
            try {
                context.getSystemService(TelecomManager::class.java)?.addNewIncomingCall(handle(context), extras)
            } catch (_: SecurityException) { }
        }
    }

    override fun onCreateIncomingConnection(account: PhoneAccountHandle?, request: ConnectionRequest): Connection {
        val extras = request.extras ?: Bundle()
        // Falls back to the address stored in the extras when the request carries none.
        val address = request.address ?: extras.getParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS)
        return FakeConnection(this).apply {
            setAddress(address, TelecomManager.PRESENTATION_ALLOWED)
            setCallerDisplayName(extras.getString(EXTRA_NAME), TelecomManager.PRESENTATION_ALLOWED)
            connectionProperties = Connection.PROPERTY_SELF_MANAGED
            setAudioModeIsVoip(true)
            // The connection starts in the ringing state, so CallService handles it as an incoming
            // call.
            setRinging()
        }
    }

    private class FakeConnection(private val context: Context) : Connection() {
        private var ringtone: Ringtone? = null

        /**
         * Telecom does not ring self-managed calls, so the ringtone starts here when the incoming
         * UI is due.
         */
        override fun onShowIncomingCallUi() {
            ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
            ringtone?.play()
        }

        override fun onAnswer() { ringtone?.stop(); setActive() }
        override fun onReject() = end(DisconnectCause.REJECTED)
        override fun onDisconnect() = end(DisconnectCause.LOCAL)
        override fun onAbort() = end(DisconnectCause.LOCAL)

        /**
         * Shared by reject, disconnect and abort: it stops the ringtone, reports the cause, then
         * destroys the connection so Telecom removes the call.
         */
        private fun end(cause: Int) {
            ringtone?.stop()
            setDisconnected(DisconnectCause(cause))
            destroy()
        }
    }
}
