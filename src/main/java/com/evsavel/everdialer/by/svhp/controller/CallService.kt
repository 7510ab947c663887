/*
 * Tracks Telecom calls for the UI. Each call Telecom adds goes into a list with a callback, and
 * every state or details change runs publish. publish picks the current and held calls and posts
 * them to companion StateFlows that screens read. The companion also keeps the live instance, so
 * UI code can set the audio route or mute without binding to the service; both do nothing while no
 * instance exists. A ringing call raises a high-priority full-screen notification, whose Decline
 * action reaches the service through a package-local broadcast.
 */
package com.evsavel.everdialer.by.svhp.controller

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.telecom.Call
import android.telecom.CallAudioState
import android.telecom.InCallService
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.evsavel.everdialer.by.svhp.R
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.view.screen.CallActivity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.koin.core.context.GlobalContext

/** One call as the UI sees it; a new object per state change so the flows emit every change. */
data class CallSession(val call: Call, val state: Int)

/**
 * The app's in-call service: Telecom hands it every call while the app is the default dialer. It publishes
 * the current and held call and the audio state, opens the call screen (or, for a ringing call, a
 * full-screen notification) and rejects ringing calls from blocked numbers.
 */
@Suppress("DEPRECATION")
class CallService : InCallService() {
    companion object {
        private const val CHANNEL = "incoming_calls"
        private const val NOTIFICATION_ID = 1001
        private const val ACTION_DECLINE = "com.evsavel.everdialer.by.svhp.DECLINE_CALL"

        /**
         * Process-wide flows shared by every screen. onDestroy resets them to null, so no call
         * from a finished service lingers in the UI.
         */
        private val current = MutableStateFlow<CallSession?>(null)
        private val held = MutableStateFlow<CallSession?>(null)
        private val audio = MutableStateFlow<CallAudioState?>(null)
        val currentCallSession: StateFlow<CallSession?> = current
        val heldCallSession: StateFlow<CallSession?> = held
        val audioState: StateFlow<CallAudioState?> = audio

        /**
         * Set in onCreate and cleared in onDestroy. It is Volatile so that UI threads see the
         * latest value.
         */
        @Volatile private var instance: CallService? = null

        fun setAudioRoute(route: Int) { instance?.setAudioRoute(route) }
        fun setMuted(muted: Boolean) { instance?.setMuted(muted) }
    }

    private val calls = mutableListOf<Call>()

    private val callback = object : Call.Callback() {
        override fun onStateChanged(call: Call, state: Int) {
            // Any change away from ringing (answered, rejected or disconnected) removes the
            // incoming-call notification.
            if (state != Call.STATE_RINGING) notificationManager().cancel(NOTIFICATION_ID)
            publish()
        }
        override fun onDetailsChanged(call: Call, details: Call.Details) = publish()
    }

    private val declineReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Rejects only the first ringing call in the list. With no call ringing, the broadcast
            // does nothing.
            calls.firstOrNull { it.state == Call.STATE_RINGING }?.reject(false, null)
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Not exported, and the decline PendingIntent names this package, so the broadcast is
        // delivered only within the app.
        ContextCompat.registerReceiver(this, declineReceiver, IntentFilter(ACTION_DECLINE), ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun onDestroy() {
        unregisterReceiver(declineReceiver)
        instance = null
        current.value = null
        held.value = null
        audio.value = null
        super.onDestroy()
    }

    override fun onCallAdded(call: Call) {
        super.onCallAdded(call)
        // A blocked ringing call is rejected before it is tracked, so it gets no callback,
        // notification or screen. Calls that are not ringing are never checked.
        if (call.state == Call.STATE_RINGING && isBlocked(call)) {
            call.reject(false, null)
            return
        }
        calls += call
        call.registerCallback(callback)
        publish()
        // A ringing call waits behind the notification. Any other call opens the call screen at
        // once.
        if (call.state == Call.STATE_RINGING) showIncomingNotification() else openCallScreen()
    }

    override fun onCallRemoved(call: Call) {
        super.onCallRemoved(call)
        call.unregisterCallback(callback)
        calls -= call
        // Keeps the notification while any remaining call still rings.
        if (calls.none { it.state == Call.STATE_RINGING }) notificationManager().cancel(NOTIFICATION_ID)
        publish()
    }

    override fun onCallAudioStateChanged(audioState: CallAudioState?) {
        audio.value = audioState
    }

    override fun onBringToForeground(showDialpad: Boolean) = openCallScreen()

    // Current: the ringing or live call, else a held one, else the newest (so the last call's disconnect
    // is shown before its removal). Held: another call on hold.
    private fun publish() {
        val live = setOf(Call.STATE_RINGING, Call.STATE_NEW, Call.STATE_CONNECTING, Call.STATE_DIALING, Call.STATE_ACTIVE)
        // Example: with one active call and one holding call, current is the active one and held
        // is the holding one. Once no call is live or holding, lastOrNull keeps the newest call as
        // current until Telecom removes it.
        val currentCall = calls.firstOrNull { it.state == Call.STATE_RINGING } ?: calls.firstOrNull { it.state in live }
            ?: calls.firstOrNull { it.state == Call.STATE_HOLDING } ?: calls.lastOrNull()
        current.value = currentCall?.let { CallSession(it, it.state) }
        // Uses an identity check, so the current call is never also reported as held.
        held.value = calls.firstOrNull { it !== currentCall && it.state == Call.STATE_HOLDING }?.let { CallSession(it, it.state) }
    }

    // The settings keep blocked numbers as their last 10 digits, comma-joined.
    private fun isBlocked(call: Call): Boolean {
        // Example: the handle +1 (555) 010-2233 gives the digits 15550102233, whose last ten are
        // 5550102233. That value is compared with each comma-separated entry.
        val number = call.details?.handle?.schemeSpecificPart?.filter(Char::isDigit)?.takeLast(10)
        if (number.isNullOrEmpty()) return false
        // If Koin has not started, or no PreferenceManager is available, no number counts as
        // blocked.
        val prefs = GlobalContext.getOrNull()?.getOrNull<PreferenceManager>() ?: return false
        return number in prefs.getString("blocked_numbers", "").orEmpty().split(",")
    }

    private fun callScreenIntent() = Intent(this, CallActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    private fun openCallScreen() = startActivity(callScreenIntent())

    private fun notificationManager() = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

    private fun showIncomingNotification() {
        // No notification is posted while the call screen is already in front.
        if (CallActivity.isInForeground.value) return
        val nm = notificationManager()
        nm.createNotificationChannel(NotificationChannel(CHANNEL, "Incoming calls", NotificationManager.IMPORTANCE_HIGH))
        // The distinct request codes 0, 1 and 2 keep the three PendingIntents apart, since the
        // screen and answer intents differ only in extras. UPDATE_CURRENT refreshes the extras of
        // an existing intent.
        val flags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        val screen = PendingIntent.getActivity(this, 0, callScreenIntent(), flags)
        val answer = PendingIntent.getActivity(
            this, 1, callScreenIntent().putExtra("ANSWERED_FROM_NOTIFICATION", true), flags
        )
        val decline = PendingIntent.getBroadcast(this, 2, Intent(ACTION_DECLINE).setPackage(packageName), flags)
        // Reads the current session, which publish has already pointed at the first ringing call.
        val number = current.value?.call?.details?.handle?.schemeSpecificPart.orEmpty()
        val notification = NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("Incoming call")
            .setContentText(number)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setOngoing(true)
            .setContentIntent(screen)
            .setFullScreenIntent(screen, true)
            .addAction(0, "Decline", decline)
            .addAction(0, "Answer", answer)
            .build()
        // The fixed ID means a later ringing call replaces this notification rather than adding a
        // second one.
        nm.notify(NOTIFICATION_ID, notification)
    }
}
