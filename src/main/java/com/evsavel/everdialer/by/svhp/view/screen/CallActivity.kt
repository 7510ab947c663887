/*
 * Shows the in-call screen over the lock screen and drives it from CallService's flows for the
 * current session, the held session and the audio route. Compose collects those flows, looks up
 * contact names through the contacts repository and hands the result to ExpressiveCallScreen.
 * Beside the UI, a proximity wake lock blanks the display during active or dialing calls, and a
 * sensor listener sets the pocket block flag and switches between speaker and earpiece. Two
 * companion flows report whether the screen is resumed and let a redial keep it open after the
 * call ends. onDestroy clears the redial flag.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.telecom.Call
import android.telecom.CallAudioState
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.fragment.app.FragmentActivity
import com.evsavel.everdialer.by.svhp.controller.CallService
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.modal.interface_.ICallLogRepository
import com.evsavel.everdialer.by.svhp.modal.interface_.IContactsRepository
import com.evsavel.everdialer.by.svhp.view.theme.Rivo4Theme
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.android.ext.android.inject

class CallActivity : FragmentActivity() {

    companion object {
        /**
         * Set true in onResume and false in onPause, so it follows whether this screen is resumed.
         */
        val isInForeground = MutableStateFlow(false)
        /**
         * While true, the ended call stays on screen as disconnected and the close loop keeps
         * waiting. onDestroy resets it, so a later screen does not start with it set.
         */
        val keepAliveForRedial = MutableStateFlow(false)
    }

    private val contactsRepo: IContactsRepository by inject()
    private val callLogRepo: ICallLogRepository by inject()
    private val prefs: PreferenceManager by inject()

    private var sensorManager: SensorManager? = null
    private var proximitySensor: Sensor? = null
    private var proximityWakeLock: PowerManager.WakeLock? = null
    /**
     * Records whether the listener itself switched to speaker, so audio is rerouted once per
     * near/far change rather than on every sensor event.
     */
    private var autoSpeakerActive = false

    /**
     * Written by the sensor listener only while pocket_mode_prevention is on; otherwise it keeps
     * its last value.
     */
    private var isPocketBlocked = false

    // Snapshot state, so a new intent (Answer in the notification while this screen exists) is re-read.
    private var newIntent by mutableStateOf<Intent?>(null)

    /**
     * Falls back to the launch intent until onNewIntent stores a newer one.
     */
    override fun getIntent(): Intent = newIntent ?: super.getIntent()

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps the framework's stored intent in step, while newIntent is what makes composition
        // re-read it.
        setIntent(intent)
        newIntent = intent
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before the content is set, so the screen can appear over the keyguard and turn the
        // display on.
        showWhenLockedAndTurnScreenOn()
        // Only creates the wake lock; it is acquired later, depending on call state.
        setupProximitySensor()
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        enableEdgeToEdge()

        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        proximitySensor = sensorManager?.getDefaultSensor(Sensor.TYPE_PROXIMITY)
        // On a device without a proximity sensor no listener is registered, so isPocketBlocked
        // stays false and auto-speaker never switches.
        proximitySensor?.let {
            sensorManager?.registerListener(
                proxSensorListener,
                it,
                SensorManager.SENSOR_DELAY_UI
            )
        }

        setContent {
            Rivo4Theme {

                val liveSession by CallService.currentCallSession.collectAsState()
                // While a redial keeps the screen alive, the ended call stays shown as disconnected
                // after its session is gone, so the redial offer, countdown and Cancel stay on screen.
                val keepAlive by keepAliveForRedial.collectAsState()
                var currentSession by remember { mutableStateOf(liveSession) }
                // With a live session, it is shown as is. If the session goes null while keepAlive
                // is true, the last session is kept as a copy with state DISCONNECTED. If
                // keepAlive is false, it becomes null.
                currentSession = liveSession ?: currentSession?.takeIf { keepAlive }?.copy(state = Call.STATE_DISCONNECTED)
                val currentCall = currentSession?.call
                val state = currentSession?.state
                val heldSession by CallService.heldCallSession.collectAsState()
                val audio by CallService.audioState.collectAsState()
                val settingsChangedFlag by prefs.settingsChanged.collectAsState()
                val isSpeakerNowOn = audio?.route == CallAudioState.ROUTE_SPEAKER
                // Re-read only when the settings-changed flag emits, not on every recomposition.
                val proxBgEnabled = remember(settingsChangedFlag) {
                    prefs.getBoolean("proximity_sensor_bg", true)
                }

                // Restarts whenever one of its keys changes. For example, switching to speaker
                // mid-call releases the lock, so the screen no longer blanks near the face.
                LaunchedEffect(state, isSpeakerNowOn, proxBgEnabled) {
                    when {
                        state == Call.STATE_ACTIVE || state == Call.STATE_DIALING -> {
                            if (proxBgEnabled && !isSpeakerNowOn) acquireProximityLock()
                            else releaseProximityLock()
                        }

                        else -> {
                            releaseProximityLock()
                        }
                    }


                    // After 800 ms it polls every 300 ms until no redial holds the screen, then
                    // closes the task. A state change during the wait cancels this effect, so a
                    // call that arrives in the meantime keeps the screen open.
                    if(currentSession == null || state == Call.STATE_DISCONNECTED) {
                        delay(800)
                        // Stay open while a redial keeps the screen alive, then close
                        while (true) {
                            if(!keepAliveForRedial.value){
                                finishAndRemoveTask()
                                return@LaunchedEffect
                            }
                            delay(300)
                        }
                    }
                }

                // With no call to show, nothing is drawn until the close loop finishes the
                // activity.
                if (currentCall != null && currentSession != null) {
                    // Takes the part after the scheme, for example "tel:+123" gives "+123". It is
                    // empty when details or handle is missing.
                    val incomingNumber = currentCall.details?.handle?.schemeSpecificPart.orEmpty()

                    // Remembered without a key, so the previous name stays visible until the
                    // lookup below overwrites it.
                    var contactDisplayName by remember { mutableStateOf("") }
                    var contactPhotoUri by remember { mutableStateOf<String?>(null) }

                    val heldNumber = heldSession?.call?.details?.handle?.schemeSpecificPart.orEmpty()
                    // Reset to the raw number, or "Unknown", whenever the held number changes. The
                    // lookup below replaces it only on a match.
                    var heldCallerName by remember(heldNumber) {
                        mutableStateOf(
                            heldNumber
                                .ifEmpty { "Unknown" }
                        )
                    }

                    // An unmatched number is shown as the name itself. An empty handle shows
                    // "Unknown". Neither keeps the photo of the call shown before.
                    LaunchedEffect(incomingNumber) {
                        if (incomingNumber.isNotEmpty()) {
                            val contact = contactsRepo.getContactByNumber(incomingNumber)
                            if (contact != null) {
                                contactDisplayName = contact.name
                                contactPhotoUri = contact.photoUri
                            } else {
                                contactDisplayName = incomingNumber
                                contactPhotoUri = null
                            }
                        } else {
                            contactDisplayName = "Unknown"
                            contactPhotoUri = null
                        }
                    }

                    // An unmatched held number keeps showing the number itself.
                    LaunchedEffect(heldNumber) {
                        if (heldNumber.isNotEmpty()) {
                            val contact = contactsRepo.getContactByNumber(heldNumber)
                            if (contact != null) {
                                heldCallerName = contact.name
                            }
                        }
                    }

                    // Reads the overridden getIntent, so an Answer tapped in the notification
                    // after launch still reaches the screen.
                    val answeredFromNotification =
                        intent.getBooleanExtra("ANSWERED_FROM_NOTIFICATION", false)

                    // A held call that is disconnecting or disconnected counts as no held call.
                    // The pocket lambda is remembered, so each recomposition passes the same
                    // instance, and it reads the field at call time.
                    ExpressiveCallScreen(
                        call = currentCall,
                        callState = state ?: Call.STATE_ACTIVE,
                        contactName = contactDisplayName,
                        phoneNumber = incomingNumber,
                        contactPhotoUri = contactPhotoUri,
                        audioState = audio,
                        hasHeldCall = heldSession != null && heldSession?.state != Call.STATE_DISCONNECTED && heldSession?.state != Call.STATE_DISCONNECTING,
                        heldCallerName = heldCallerName,
                        contactsRepo = contactsRepo,
                        callLogRepo = callLogRepo,
                        prefs = prefs,
                        isPocketBlocked = remember(this@CallActivity) { { this@CallActivity.isPocketBlocked } },
                        autoAnswerFromNotification = answeredFromNotification,
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        isInForeground.value = true
        // Reads the service values directly, because the composition's effect reruns only when its
        // keys change, not on resume.
        val currentCall = CallService.currentCallSession.value
        val audio = CallService.audioState.value
        val isSpeakerNowOn = audio?.route == CallAudioState.ROUTE_SPEAKER
        val proxBgEnabled = prefs.getBoolean("proximity_sensor_bg", true)

        // Acquires the lock for an active or dialing call when the setting is on and speaker is
        // off. With the setting on and speaker off but no such call, the lock is left as it is.
        // Any other case releases it.
        if (proxBgEnabled && !isSpeakerNowOn && (currentCall?.state == Call.STATE_ACTIVE || currentCall?.state == Call.STATE_DIALING)) {
            acquireProximityLock()
        } else if (proxBgEnabled && !isSpeakerNowOn) {
            // leave the wake lock as it is
        } else {
            releaseProximityLock()
        }
    }

    override fun onPause() {
        super.onPause()
        isInForeground.value = false
    }

    private fun setupProximitySensor() {
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // While held, this lock type turns the display off whenever the proximity sensor reports
        // something near.
        proximityWakeLock = powerManager.newWakeLock(
            PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
            "Rivo::Prox"
        )
    }

    private fun showWhenLockedAndTurnScreenOn() {
        // From API 27 the activity methods are used; older versions set the equivalent window
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )
        }
        (getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager)
            ?.requestDismissKeyguard(this, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseProximityLock()
        sensorManager?.unregisterListener(proxSensorListener)
        // Cleared here so the companion flow does not outlive this screen.
        keepAliveForRedial.value = false
    }

    private fun acquireProximityLock() {
        // The isHeld check matters because wake locks are reference counted by default, so a
        // second acquire would need a second release.
        if (proximityWakeLock != null && !proximityWakeLock!!.isHeld)
            proximityWakeLock?.acquire()
    }

    private fun releaseProximityLock() {
        // Releasing a lock that is not held throws, so this runs only while it is held.
        if (proximityWakeLock != null && proximityWakeLock!!.isHeld)
            proximityWakeLock?.release()
    }

    private val proxSensorListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            val distance = event.values[0]
            val maxRange = event.sensor.maximumRange
            // Near means under half the sensor's range. With a 5 cm range, 0 counts as pocketed
            // and 5 does not. Binary sensors report only these two values.
            val isPocketedByDistance = distance < (maxRange * 0.5f)

            // Preferences are read on every event, so a changed setting applies without
            // re-registering the listener.
            val isPocketModePreventionEnabledInSetting =
                prefs.getBoolean("pocket_mode_prevention", false)
            val isAutoSpeakerEnabledInSetting = prefs.getBoolean("auto_speaker", false)

            if (isPocketModePreventionEnabledInSetting) {
                isPocketBlocked = isPocketedByDistance
            }

            // Applies only to an active call. Taking the phone from the ear, with 5 of 5 cm,
            // switches to speaker and sets autoSpeakerActive. Bringing it back, with 0, returns to
            // the earpiece. Speaker chosen by hand leaves the flag false, so moving near does not
            // switch it back.
            if (isAutoSpeakerEnabledInSetting) {
                val currentCall = CallService.currentCallSession.value
                if (currentCall != null && currentCall.state == Call.STATE_ACTIVE) {
                    if (isPocketedByDistance && autoSpeakerActive) {
                        CallService.setAudioRoute(CallAudioState.ROUTE_EARPIECE)
                        autoSpeakerActive = false
                    } else if (!isPocketedByDistance && !autoSpeakerActive) {
                        CallService.setAudioRoute(CallAudioState.ROUTE_SPEAKER)
                        autoSpeakerActive = true
                    }
                }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }
}
