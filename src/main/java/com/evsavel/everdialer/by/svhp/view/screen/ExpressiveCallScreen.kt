/*
 * Draws the in-call UI from the Call, its state and its audio state. Most controls go through
 * guarded, which either runs the action or parks it in pendingAction and opens the unlock that
 * lockType selects (system biometrics, PIN or password). A successful unlock then runs the parked
 * action. Redial is coordinated through CallActivity.keepAliveForRedial, and redialLoop is given
 * the run, countdown and remaining-count states. The swipe track, DTMF keypad, note card and
 * control buttons are fed from state held here.
 */
package com.evsavel.everdialer.by.svhp.view.screen

import android.content.Context
import android.os.Build
import android.telecom.Call
import android.telecom.CallAudioState
import android.telecom.VideoProfile
import androidx.activity.compose.LocalActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Dialpad
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material.icons.outlined.StickyNote2
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.evsavel.everdialer.by.svhp.controller.CallService
import com.evsavel.everdialer.by.svhp.controller.util.NoteManager
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.modal.interface_.ICallLogRepository
import com.evsavel.everdialer.by.svhp.modal.interface_.IContactsRepository
import com.evsavel.everdialer.by.svhp.view.components.RivoAvatar
import com.evsavel.everdialer.by.svhp.view.screen.settings.PasswordSetupDialog
import com.evsavel.everdialer.by.svhp.view.screen.settings.PinSetupDialog
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Internal, so the green is visible across the module; the red stays private to this file.
 */
internal val callGreen = Color(0xFF34A853)
private val callRed = Color(0xFFE53935)

/**
 * The in-call screen: caller header, the swipe track while ringing, the controls while connected,
 * the held-call banner, the note card, auto-redial after an unanswered outgoing call, and the
 * call lock that holds every control but decline and hang-up until the user unlocks.
 * contactsRepo and callLogRepo are accepted for the caller's form; nothing here needs them.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
internal fun ExpressiveCallScreen(
    call: Call,
    callState: Int,
    contactName: String,
    phoneNumber: String,
    contactPhotoUri: String?,
    audioState: CallAudioState?,
    hasHeldCall: Boolean,
    heldCallerName: String,
    contactsRepo: IContactsRepository,
    callLogRepo: ICallLogRepository,
    prefs: PreferenceManager,
    isPocketBlocked: () -> Boolean,
    autoAnswerFromNotification: Boolean,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val cs = MaterialTheme.colorScheme
    val controlBtnColor = cs.surfaceContainerHighest
    val controlBtnActiveColor = cs.primary
    val controlBtnFg = cs.onSurface
    val controlBtnActiveFg = cs.onPrimary

    // ── Call lock ──
    val lockType = remember { prefs.getString("biometrics_type", "").orEmpty() }
    // The lock applies only when biometrics_call_lock is on, a lock type is stored, and either
    // call_lock_mode is "all" or the number's last ten digits are in the comma-separated
    // call_lock_numbers. Example: "+1 (555) 010-2233" gives digits "15550102233", then
    // "5550102233", which must equal a list entry exactly.
    val locked = remember(phoneNumber) {
        val lockedNumbers = prefs.getString("call_lock_numbers", "").orEmpty().split(",")
        prefs.getBoolean("biometrics_call_lock", false) && lockType != "" &&
            (prefs.getString("call_lock_mode", "all") == "all" || phoneNumber.filter(Char::isDigit).takeLast(10) in lockedNumbers)
    }
    // Both flags are rebuilt whenever locked changes. An unlocked call starts with its controls
    // open and no blur, and a locked one starts gated.
    val callBiometricUnlocked = remember(locked) { mutableStateOf(!locked) }
    val biometricGatesScreen = remember(locked) { mutableStateOf(locked) }
    val showCallBiometricUnlock = remember { mutableStateOf(false) }
    // At most one action is parked at a time, so a second guarded tap before unlocking replaces
    // the first.
    val pendingAction = remember { mutableStateOf<(() -> Unit)?>(null) }
    // Runs the action at once when unlocked. Otherwise it stores the action and raises the unlock
    // prompt, so the tap takes effect only after a successful unlock.
    fun guarded(action: () -> Unit) {
        if (callBiometricUnlocked.value) action() else { pendingAction.value = action; showCallBiometricUnlock.value = true }
    }
    // The flags clear before the parked action runs, so an action that calls guarded again runs at
    // once instead of parking itself. Clearing pendingAction afterwards makes it run only once.
    val unlocked = {
        callBiometricUnlocked.value = true
        biometricGatesScreen.value = false
        showCallBiometricUnlock.value = false
        pendingAction.value?.invoke()
        pendingAction.value = null
    }

    // ── Swipe to answer ──
    val offsetX = remember(call) { Animatable(0f) }
    // The flash values are given to SwipeToAnswerDragHandler and drawn as full-screen overlays; at
    // a value of 1 the overlay is 60% opaque. Keying on call starts each new call at 0.
    val answerFlash = remember(call) { Animatable(0f) }
    val declineFlash = remember(call) { Animatable(0f) }
    // Answering is guarded, so on a locked call a swipe opens the unlock first. Declining is not
    // guarded and rejects at once, without a text message.
    val onAnswer = { guarded { call.answer(VideoProfile.STATE_AUDIO_ONLY) } }
    val onDecline = { call.reject(false, null) }
    // Runs on first composition and whenever the flag changes. If the flag is true and the call is
    // ringing, onAnswer fires, which on a locked call means the unlock prompt comes first.
    LaunchedEffect(autoAnswerFromNotification) {
        if (autoAnswerFromNotification && callState == Call.STATE_RINGING) onAnswer()
    }

    // ── Redial ──
    val redialJobActive = remember { mutableStateOf(false) }
    val redialCountdown = remember { mutableIntStateOf(0) }
    val redialRemaining = remember { mutableIntStateOf(0) }
    // Reset for each Call. Once the call has been active, neither the keep-alive nor the redial
    // offer applies to it.
    val everActive = remember(call) { mutableStateOf(false) }
    // Call direction needs API 29. On older versions outgoing is false, so the redial offer never
    // appears.
    val outgoing = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && call.details?.callDirection == Call.Details.DIRECTION_OUTGOING
    // Reaching ACTIVE marks the call as answered and clears any redial run and the keep-alive
    // flag.
    LaunchedEffect(callState) {
        if (callState == Call.STATE_ACTIVE) {
            everActive.value = true
            redialJobActive.value = false
            CallActivity.keepAliveForRedial.value = false
        } else if (outgoing && !everActive.value && (callState == Call.STATE_DIALING || callState == Call.STATE_CONNECTING)) {
            // Armed while dialing, so the screen outlives the call if it ends unanswered.
            CallActivity.keepAliveForRedial.value = true
        }
    }
    // Shown only for an outgoing call that ended without ever becoming active, and only while no
    // redial run is going.
    val showRedialOffer = callState == Call.STATE_DISCONNECTED && outgoing && !everActive.value && !redialJobActive.value
    LaunchedEffect(showRedialOffer) {
        // The offer keeps the screen open for ten seconds; without a pick it closes.
        if (showRedialOffer) {
            CallActivity.keepAliveForRedial.value = true
            // If showRedialOffer turns false during the wait, the effect is cancelled and the flag
            // is not cleared here.
            delay(10_000)
            CallActivity.keepAliveForRedial.value = false
        }
    }

    // ── Timer, keypad, note ──
    val tick = remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Ticks once a second only while the call is active. Any state change cancels the effect, so
    // the timer text freezes at its last tick.
    LaunchedEffect(callState) {
        while (callState == Call.STATE_ACTIVE) { tick.longValue = System.currentTimeMillis(); delay(1_000) }
    }
    val showKeypad = remember { mutableStateOf(false) }
    val typedDigits = remember(call) { mutableStateOf("") }
    // Read from NoteManager once per name and number pair; edits stay in memory until they are
    // saved.
    val noteText = remember(contactName, phoneNumber) { mutableStateOf(NoteManager.readNote(ctx, contactName, phoneNumber)) }
    val showNoteWindow = remember { mutableStateOf(false) }

    // When contactName equals the number, a non-blank caller display name from the call details
    // replaces it. Otherwise the contact name is kept.
    val shownName = if (contactName == phoneNumber) call.details?.callerDisplayName?.takeIf { it.isNotBlank() } ?: contactName else contactName
    val status = when (callState) {
        Call.STATE_RINGING -> "Incoming call"
        Call.STATE_DIALING, Call.STATE_CONNECTING -> "Calling…"
        Call.STATE_ACTIVE -> {
            val connected = call.details?.connectTimeMillis ?: 0L
            // Seconds run from connectTimeMillis to the latest tick and are floored at 0; with no
            // connect time the timer shows 00:00. Example: 125 000 ms gives "02:05". Minutes do
            // not roll over into hours, so 3700 s shows "61:40".
            val secs = if (connected > 0) ((tick.longValue - connected) / 1000).coerceAtLeast(0) else 0
            "%02d:%02d".format(secs / 60, secs % 60)
        }
        Call.STATE_HOLDING -> "On hold"
        Call.STATE_DISCONNECTED -> "Call ended"
        else -> ""
    }
    // The blur animates to 22 dp while the screen is gated and back to 0 after unlock. gate adds
    // the blur modifier only while the radius is above zero.
    val blurRadius by animateDpAsState(if (biometricGatesScreen.value) 22.dp else 0.dp, label = "callLockBlur")
    val gate = if (blurRadius > 0.dp) Modifier.blur(blurRadius) else Modifier

    Box(Modifier.fillMaxSize().background(cs.surface)) {
        // At least a screen tall, so the spacer pushes the controls down; scrolls when taller.
        BoxWithConstraints(Modifier.fillMaxSize().systemBarsPadding()) { Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).heightIn(min = maxHeight)
                .padding(horizontal = 24.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Swap resumes the call in CallService.heldCallSession; nothing happens if the session
            // or its call is null.
            if (hasHeldCall) {
                Surface(shape = RoundedCornerShape(16.dp), color = cs.secondaryContainer, modifier = Modifier.fillMaxWidth()) {
                    Row(Modifier.padding(start = 16.dp, end = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("On hold · $heldCallerName", Modifier.weight(1f), color = cs.onSecondaryContainer)
                        TextButton(onClick = { guarded { CallService.heldCallSession.value?.call?.unhold() } }) { Text("Swap") }
                    }
                }
            }
            // Only this header and the control column carry gate, so the held banner, redial row,
            // swipe track, keypad and hang-up button stay sharp.
            Column(gate.padding(top = 32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                RivoAvatar(shownName, contactPhotoUri, Modifier.size(112.dp))
                Spacer(Modifier.height(16.dp))
                Text(shownName, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.SemiBold)
                // The number line is skipped when it matches the shown name.
                if (phoneNumber.isNotEmpty() && phoneNumber != shownName) Text(phoneNumber, style = MaterialTheme.typography.titleMedium, color = cs.onSurfaceVariant)
                Spacer(Modifier.height(8.dp))
                Text(status, style = MaterialTheme.typography.titleSmall, color = cs.primary)
            }
            Spacer(Modifier.weight(1f))

            if (redialJobActive.value) {
                val countdown = redialCountdown.intValue
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A countdown of 0 shows "Redialing" without seconds. Both numbers come from
                    // states that redialLoop was handed.
                    Text((if (countdown > 0) "Redialing in $countdown s" else "Redialing") + " · ${redialRemaining.intValue} left", Modifier.weight(1f))
                    // Cancel clears redialJobActive, the state redialLoop holds, along with the
                    // keep-alive flag.
                    TextButton(onClick = { redialJobActive.value = false; CallActivity.keepAliveForRedial.value = false }) { Text("Cancel") }
                }
            } else if (showRedialOffer) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Each button sets the keep-alive and run state and then launches redialLoop
                    // with n tries; for example ×3 starts with 3 left. The coroutine lives in this
                    // composable's scope and is cancelled if the screen leaves composition.
                    listOf(1, 3, 5).forEach { n ->
                        FilledTonalButton(onClick = {
                            guarded {
                                CallActivity.keepAliveForRedial.value = true
                                redialJobActive.value = true
                                redialRemaining.intValue = n
                                scope.launch { redialLoop(n, ctx, phoneNumber, redialJobActive, redialCountdown, redialRemaining) }
                            }
                        }) { Text("Redial ×$n") }
                    }
                    // Close clears only the keep-alive flag.
                    TextButton(onClick = { CallActivity.keepAliveForRedial.value = false }) { Text("Close") }
                }
            }

            // AnimatedCallSurface shares noteText and showNoteWindow with this screen, so its
            // edits and its closing show up here.
            AnimatedVisibility(showNoteWindow.value) {
                AnimatedCallSurface(contactName, phoneNumber, ctx, noteText, showNoteWindow).run { invoke() }
            }

            // The swipe track replaces all controls while ringing. After disconnect neither is
            // shown, which leaves the header and the redial row.
            if (callState == Call.STATE_RINGING) {
                BoxWithConstraints(
                    Modifier.padding(vertical = 32.dp).fillMaxWidth().height(80.dp).clip(CircleShape).background(cs.surfaceContainerHigh),
                ) {
                    val thumb = 72.dp
                    // The thumb can travel half the spare width in each direction. Example: an 360
                    // dp track minus the 72 dp thumb leaves 288 dp, so maxDrag is 144 dp converted
                    // to pixels.
                    val maxDrag = with(LocalDensity.current) { ((maxWidth - thumb) / 2).toPx() }
                    Icon(Icons.Filled.CallEnd, null, Modifier.align(Alignment.CenterStart).padding(start = 24.dp), tint = callRed)
                    Icon(Icons.Filled.Call, null, Modifier.align(Alignment.CenterEnd).padding(end = 24.dp), tint = callGreen)
                    // pointerInput is keyed on call and maxDrag, so a new call or a resized track
                    // restarts the handler with fresh bounds. The handler also receives
                    // isPocketBlocked.
                    Box(
                        Modifier.align(Alignment.Center)
                            .offset { IntOffset(offsetX.value.roundToInt(), 0) }
                            .size(thumb).clip(CircleShape).background(cs.primary)
                            .pointerInput(call, maxDrag, SwipeToAnswerDragHandler(scope, offsetX, maxDrag, onAnswer, onDecline, answerFlash, declineFlash, isPocketBlocked)),
                        contentAlignment = Alignment.Center,
                    ) { Icon(Icons.Filled.Call, "Swipe right to answer, left to decline", tint = cs.onPrimary) }
                }
            } else if (callState != Call.STATE_DISCONNECTED) {
                if (showKeypad.value) DtmfKeypad(call, typedDigits)
                Column(gate, horizontalAlignment = Alignment.CenterHorizontally) {
                    // A null audioState reads as not muted and not on speaker.
                    val muted = audioState?.isMuted == true
                    val speaker = audioState?.route == CallAudioState.ROUTE_SPEAKER
                    val holding = callState == Call.STATE_HOLDING
                    Row(Modifier.fillMaxWidth().padding(top = 16.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
                        AnimatedCallButton(Icons.Filled.MicOff, "Mute", muted, controlBtnColor, controlBtnActiveColor, controlBtnFg, controlBtnActiveFg) {
                            guarded { CallService.setMuted(!muted) }
                        }
                        AnimatedCallButton(Icons.Filled.VolumeUp, "Speaker", speaker, controlBtnColor, controlBtnActiveColor, controlBtnFg, controlBtnActiveFg) {
                            // Toggles only between speaker and earpiece. From a Bluetooth route,
                            // speaker reads false, so a tap selects speaker.
                            guarded { CallService.setAudioRoute(if (speaker) CallAudioState.ROUTE_EARPIECE else CallAudioState.ROUTE_SPEAKER) }
                        }
                        AnimatedCallButton(Icons.Filled.Pause, if (holding) "Resume" else "Hold", holding, controlBtnColor, controlBtnActiveColor, controlBtnFg, controlBtnActiveFg) {
                            guarded { if (holding) call.unhold() else call.hold() }
                        }
                    }
                    Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
                        AnimatedCallButton(Icons.Filled.Dialpad, "Keypad", showKeypad.value, controlBtnColor, controlBtnActiveColor, controlBtnFg, controlBtnActiveFg) {
                            guarded { showKeypad.value = !showKeypad.value }
                        }
                        AnimatedCallButton(Icons.Outlined.StickyNote2, "Note", showNoteWindow.value, controlBtnColor, controlBtnActiveColor, controlBtnFg, controlBtnActiveFg) {
                            guarded { showNoteWindow.value = !showNoteWindow.value }
                        }
                    }
                    // Shown only when the supported route mask includes Bluetooth; a null
                    // audioState counts as a mask of 0.
                    AnimatedVisibility(((audioState?.supportedRouteMask ?: 0) and CallAudioState.ROUTE_BLUETOOTH) != 0) {
                        BluetoothToggleContent(audioState?.route == CallAudioState.ROUTE_BLUETOOTH, controlBtnColor, controlBtnActiveColor, controlBtnFg, controlBtnActiveFg)(this)
                    }
                }
                // The width fraction comes from hangup_button_width and is clamped to 0.1–1, so a
                // stored 1.4 gives full width. It is read from prefs on each recomposition.
                Button(
                    onClick = { call.disconnect() },
                    modifier = Modifier.padding(vertical = 24.dp)
                        .fillMaxWidth(prefs.getFloat("hangup_button_width", 0.5f).coerceIn(0.1f, 1f)).height(64.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = callRed, contentColor = Color.White),
                ) { Icon(Icons.Filled.CallEnd, "Hang up") }
            }
        } }

        // Drawn after the content so they tint the whole screen. They have no input handling, so
        // touches still reach the controls beneath.
        Box(Modifier.fillMaxSize().background(callGreen.copy(alpha = answerFlash.value * 0.6f)))
        Box(Modifier.fillMaxSize().background(callRed.copy(alpha = declineFlash.value * 0.6f)))

        // Placed last in the Box, so the unlock button sits above the blurred content and both
        // flash overlays.
        if (biometricGatesScreen.value) {
            FilledTonalButton(
                onClick = { showCallBiometricUnlock.value = true },
                modifier = Modifier.align(Alignment.Center),
            ) { Icon(Icons.Filled.Lock, null); Text("Tap to unlock", Modifier.padding(start = 8.dp)) }
        }
    }

    // Any lockType other than the three below shows nothing, even while showCallBiometricUnlock
    // stays true. The PIN and password dialogs run in verify mode against the stored
    // biometrics_pin or biometrics_password, and success calls unlocked.
    if (showCallBiometricUnlock.value) when (lockType) {
        "system" -> {
            val activity = LocalActivity.current as? FragmentActivity
            // Keyed on Unit, so the prompt starts once each time this branch enters composition.
            // showCallBiometricUnlock must go false and then true again to prompt a second time.
            LaunchedEffect(Unit) {
                // Without a FragmentActivity no BiometricPrompt can be built, so the prompt and
                // parked-action states go to onBiometricFail instead.
                if (activity == null) return@LaunchedEffect onBiometricFail(showCallBiometricUnlock, pendingAction)
                // Strong or weak biometrics are allowed, but not the device credential, which is
                // why a negative button text is required. BiometricUnlockCallback receives the
                // same lock, gate, prompt and parked-action states.
                BiometricPrompt(
                    activity, ContextCompat.getMainExecutor(activity),
                    BiometricUnlockCallback(callBiometricUnlocked, biometricGatesScreen, showCallBiometricUnlock, pendingAction),
                ).authenticate(
                    BiometricPrompt.PromptInfo.Builder()
                        .setTitle("Unlock call controls")
                        .setNegativeButtonText("Cancel")
                        .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG or BiometricManager.Authenticators.BIOMETRIC_WEAK)
                        .build(),
                )
            }
        }
        "pin" -> PinSetupDialog(
            onPinSet = { unlocked() },
            onDismiss = { onBiometricFail(showCallBiometricUnlock, pendingAction) },
            title = "Enter PIN",
            isVerifyMode = true,
            verifyAgainst = prefs.getString("biometrics_pin", "").orEmpty(),
        )
        "password" -> PasswordSetupDialog(
            onPasswordSet = { unlocked() },
            onDismiss = { onBiometricFail(showCallBiometricUnlock, pendingAction) },
            title = "Enter Password",
            isVerifyMode = true,
            verifyAgainst = prefs.getString("biometrics_password", "").orEmpty(),
        )
    }
}

/** The in-call dial pad: each key plays its DTMF tone while pressed; typed digits show above. */
@Composable
private fun DtmfKeypad(call: Call, typedDigits: MutableState<String>) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // The minimum height holds 32 dp while nothing has been typed yet.
        Text(typedDigits.value, style = MaterialTheme.typography.headlineSmall, modifier = Modifier.heightIn(min = 32.dp))
        listOf("123", "456", "789", "*0#").forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), modifier = Modifier.padding(top = 8.dp)) {
                row.forEach { c ->
                    Box(
                        Modifier.size(56.dp).clip(CircleShape).background(MaterialTheme.colorScheme.surfaceContainerHigh)
                            .pointerInput(call) {
                                // onPress starts the tone and records the key on touch-down, and
                                // it stops the tone only after release or cancel, so a held key
                                // keeps sounding. Keying pointerInput on call restarts the
                                // detector for a new call.
                                detectTapGestures(onPress = {
                                    call.playDtmfTone(c)
                                    typedDigits.value += c
                                    tryAwaitRelease()
                                    call.stopDtmfTone()
                                })
                            },
                        contentAlignment = Alignment.Center,
                    ) { Text(c.toString(), style = MaterialTheme.typography.titleLarge) }
                }
            }
        }
    }
}

/** A round control with its label below; colours follow isActive and the button shrinks while pressed. */
@Composable
internal fun AnimatedCallButton(
    icon: ImageVector,
    label: String,
    isActive: Boolean,
    controlBtnColor: Color,
    controlBtnActiveColor: Color,
    controlBtnFg: Color,
    controlBtnActiveFg: Color,
    onClick: () -> Unit,
) {
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    // Both colours animate between the idle and active pairs whenever isActive flips.
    val bg by animateColorAsState(if (isActive) controlBtnActiveColor else controlBtnColor, label = "callBtnBg")
    val fg by animateColorAsState(if (isActive) controlBtnActiveFg else controlBtnFg, label = "callBtnFg")
    val scale by animateFloatAsState(if (pressed) 0.9f else 1f, label = "callBtnScale")
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // The interaction source goes to clickable with no indication, so the 0.9 shrink is the
        // only press feedback. The label also serves as the icon's content description.
        Box(
            Modifier.scale(scale).size(64.dp).clip(CircleShape).background(bg)
                .clickable(interactionSource = interaction, indication = null, onClick = onClick),
            contentAlignment = Alignment.Center,
        ) { Icon(icon, label, tint = fg) }
        Text(label, style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(top = 6.dp))
    }
}

/**
 * The note card's content for AnimatedCallSurface: edits go to the caller's noteText; Save and
 * Close both store the note for this contact and close the card.
 */
internal fun ContactNoteContent(
    contactName: String,
    phoneNumber: String,
    context: Context,
    noteText: MutableState<String>,
    showNoteWindow: MutableState<Boolean>,
): @Composable () -> Unit = {
    val saveAndClose = {
        NoteManager.writeNote(context, contactName, phoneNumber, noteText.value)
        showNoteWindow.value = false
    }
    Column(Modifier.padding(16.dp)) {
        // Edits change only noteText. NoteManager is written when Save or the close icon is
        // tapped.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("Note · $contactName", style = MaterialTheme.typography.titleMedium)
                if (phoneNumber.isNotEmpty()) Text(phoneNumber, style = MaterialTheme.typography.bodySmall)
            }
            // The close icon runs saveAndClose as well, so closing never drops the typed note.
            IconButton(onClick = saveAndClose) { Icon(Icons.Filled.Close, "Close note") }
        }
        OutlinedTextField(
            value = noteText.value,
            onValueChange = { noteText.value = it },
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            placeholder = { Text("Write your note here...") },
            minLines = 3,
        )
        Button(onClick = saveAndClose, modifier = Modifier.align(Alignment.End)) { Text("Save") }
    }
}
