/*
 * Tests the in-call screen against a fake telecom layer. FakeTelecom builds real
 * android.telecom.Call objects by reflection and wires each one's adapter to a dynamic proxy that
 * appends "tag.method(args)" to a shared log, so a test can assert which telecom commands the UI
 * issued. InCallScreenTest creates CallService, feeds it calls with onCallAdded and onCallRemoved,
 * launches CallActivity and drives it with Compose input. It reads the outcome from the log, the
 * service's audio state, the TelecomManager and NotificationManager shadows, and stored notes.
 * Each test starts with fresh stubs, two contacts and an empty log.
 */
package com.evsavel.everdialer.by.svhp

import android.Manifest
import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorManager
import android.net.Uri
import android.telecom.Call
import android.telecom.CallAudioState
import android.telecom.TelecomManager
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.platform.app.InstrumentationRegistry
import com.evsavel.everdialer.by.svhp.controller.CallService
import com.evsavel.everdialer.by.svhp.controller.util.NoteManager
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.view.screen.CallActivity
import com.evsavel.everdialer.by.svhp.view.screen.redialLoop
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.CallDetailsBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import stubs.DeviceStubs
import java.io.File
import java.lang.reflect.Proxy

/** Telecom's side of a call under Robolectric: calls handed to CallService, their adapter calls recorded. */
object FakeTelecom {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Shared by every call built here; setUp clears it so each test starts empty.
     */
    val log = mutableListOf<String>()

    /**
     * name goes into the details' caller display name and is null by default; connectTime feeds
     * the details' connect time.
     */
    fun call(tag: String, number: String, state: Int, outgoing: Boolean = false, connectTime: Long = 0L, name: String? = null): Call {
        val iface = Class.forName("com.android.internal.telecom.IInCallAdapter")
        // hashCode returns 0, equals returns false and toString returns the tag. Every other
        // method is logged with its first argument dropped and the rest joined in parentheses, so
        // an answerCall with arguments (id, 0) logs "A.answerCall(0)", while holdCall with only
        // one argument logs "A.holdCall". Each such method returns null.
        val proxy = Proxy.newProxyInstance(iface.classLoader, arrayOf(iface)) { _, m, args ->
            when (m.name) {
                "hashCode" -> 0
                "equals" -> false
                "toString" -> tag
                else -> { log += "$tag.${m.name}" + (args?.drop(1)?.takeIf { it.isNotEmpty() }?.joinToString(",", "(", ")") ?: ""); null }
            }
        }
        // The platform InCallAdapter wraps the proxy, so the Call's commands pass through it into
        // the log.
        val adapter = ReflectionHelpers.callConstructor(Class.forName("android.telecom.InCallAdapter"), ClassParameter(iface, proxy))
        return ReflectionHelpers.callConstructor(
            Call::class.java, ClassParameter(Class.forName("android.telecom.Phone"), null), ClassParameter(String::class.java, tag),
            ClassParameter(adapter.javaClass, adapter), ClassParameter(String::class.java, app.packageName), ClassParameter(Int::class.javaPrimitiveType, 35),
        ).also {
            // State is set both on the Call and in its details; the handle is a tel: URI of the
            // number, and the direction follows outgoing.
            shadowOf(it).setState(state)
            shadowOf(it).setDetails(
                CallDetailsBuilder.newBuilder().setHandle(Uri.fromParts("tel", number, null)).setState(state)
                    .setCallDirection(if (outgoing) Call.Details.DIRECTION_OUTGOING else Call.Details.DIRECTION_INCOMING)
                    .setConnectTimeMillis(connectTime).build()
                    .also { d -> ReflectionHelpers.setField(d, "mCallerDisplayName", name) }
            )
        }
    }

    /**
     * Besides storing the state, this fires the state-changed callbacks, so the service and screen
     * react to it.
     */
    fun setState(call: Call, state: Int) { shadowOf(call).setState(state); shadowOf(call).triggerStateChanged(state) }
}

@RunWith(RobolectricTestRunner::class)
class InCallScreenTest {
    @get:Rule(order = 0) val koin = KoinStopRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built in setUp and only taken to onCreate; tearDown destroys it.
     */
    private lateinit var service: ServiceController<CallService>
    private val svc get() = service.get()
    private val prefs get() = GlobalContext.get().get<PreferenceManager>()
    /**
     * Stays null until open() runs, so tearDown closes a scenario only when a test launched one.
     */
    private var scenario: ActivityScenario<CallActivity>? = null
    private lateinit var activity: CallActivity

    @Before fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE)
        DeviceStubs.install()
        DeviceStubs.addContact("Alice Smith", "+15550001234")
        DeviceStubs.addContact("Bob Jones", "+15550005678")
        FakeTelecom.log.clear()
        // Robolectric calls the (null) dismiss callback at once unless the keyguard is locked.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        service = Robolectric.buildService(CallService::class.java).create()
    }

    @After fun tearDown() { scenario?.close(); service.destroy() }

    /**
     * Captures the activity and waits for idle so the first composition has settled before any
     * assertion.
     */
    private fun open(intent: Intent = Intent(app, CallActivity::class.java)) {
        scenario = ActivityScenario.launch<CallActivity>(intent).also { it.onActivity { a -> activity = a } }
        compose.waitForIdle()
    }

    /**
     * The swipe lasts 300 ms; advancing the test clock by 1 s lets the thumb finish moving or
     * spring back before the log is checked.
     */
    private fun swipeThumb(dx: Float) {
        compose.onNodeWithContentDescription("Swipe right to answer, left to decline")
            .performTouchInput { swipe(center, center + Offset(dx, 0f), 300) }
        compose.mainClock.advanceTimeBy(1_000)
        compose.waitForIdle()
    }

    // The Answer action of the incoming-call notification, as the intent it starts.
    private fun notificationAnswer(): Intent = shadowOf(
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single().actions.single { it.title == "Answer" }.actionIntent
    ).savedIntent

    /**
     * A connect time of now makes the call timer start at 00:00.
     */
    private fun active(number: String = "+15550001234") = FakeTelecom.call("A", number, Call.STATE_ACTIVE, connectTime = System.currentTimeMillis())

    @Test fun incomingCallShowsTheContactAndAFullSwipeRightAnswers() {
        // The ringing call reaches the service before the screen opens, so the screen finds it on
        // launch.
        svc.onCallAdded(FakeTelecom.call("A", "+15550001234", Call.STATE_RINGING))
        open()
        compose.onNodeWithText("Alice Smith").assertExists()
        compose.onNodeWithText("Incoming call").assertExists()
        swipeThumb(2_000f)
        assertEquals(listOf("A.answerCall(0)"), FakeTelecom.log)
    }

    @Test fun swipeLeftDeclinesAShortSwipeSpringsBackAndPocketModeIgnoresSwipes() {
        svc.onCallAdded(FakeTelecom.call("A", "+15559990000", Call.STATE_RINGING))
        val sensors = app.getSystemService(SensorManager::class.java)
        // The maximum range is 5: the event below with value 0 reads as near and blocks swipes,
        // and value 5 reads as far and lets them through again.
        val proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY).also { shadowOf(it).setMaximumRange(5f) }
        shadowOf(sensors).addSensor(proximity)
        prefs.setBoolean("pocket_mode_prevention", true)
        open()
        compose.onNodeWithText("+15559990000").assertExists()  // unknown number shows as the name
        // A 40 px swipe is too short to act, so the thumb springs back and nothing is logged.
        swipeThumb(40f)
        assertEquals(emptyList<String>(), FakeTelecom.log)

        // The constructor argument is the number of values, so values has one slot.
        val near = ReflectionHelpers.callConstructor(SensorEvent::class.java, ClassParameter(Int::class.javaPrimitiveType, 1))
        near.sensor = proximity; near.values[0] = 0f
        shadowOf(sensors).sendSensorEventToListeners(near)
        swipeThumb(2_000f)
        assertEquals(emptyList<String>(), FakeTelecom.log)

        near.values[0] = 5f
        shadowOf(sensors).sendSensorEventToListeners(near)
        swipeThumb(-2_000f)
        // Once the sensor reads far again, a full left swipe rejects the call.
        assertEquals(listOf("A.rejectCall(false,null)"), FakeTelecom.log)
    }

    @Test fun answerInTheNotificationAnswersOnArrival() {
        svc.onCallAdded(FakeTelecom.call("A", "+15550001234", Call.STATE_RINGING))
        // The screen opens on the notification's answer intent; 500 ms of clock time lets the
        // answer go out.
        open(notificationAnswer())
        compose.mainClock.advanceTimeBy(500)
        assertEquals(listOf("A.answerCall(0)"), FakeTelecom.log)
    }

    @Test fun answerInTheNotificationReachesTheCallScreenAlreadyInTheBackground() {
        svc.onCallAdded(active())
        // The intent the service started when the active call arrived.
        open(shadowOf(svc).nextStartedActivity)
        // CREATED puts the call screen in the background before the second call rings.
        scenario!!.moveToState(Lifecycle.State.CREATED)
        svc.onCallAdded(FakeTelecom.call("B", "+15550005678", Call.STATE_RINGING))
        val answer = notificationAnswer()
        // CallActivity is singleInstance: the existing screen gets the intent, then comes to the front.
        scenario!!.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, answer) }
        scenario!!.moveToState(Lifecycle.State.RESUMED)
        compose.mainClock.advanceTimeBy(500)
        assertEquals(listOf("B.answerCall(0)"), FakeTelecom.log)
    }

    @Test fun activeCallControlsAndTheNoteCard() {
        // The hang-up button takes 0.8 of the width left after 48 dp of padding. At density 1 on a
        // 400 px root, that is (400 - 48) * 0.8 = 281.6 px, checked within 2 px.
        prefs.setFloat("hangup_button_width", 0.8f)
        val call = active()
        svc.onCallAdded(call)
        // The shadow service's route mask lets Speaker and Bluetooth route changes take effect.
        shadowOf(svc).setSupportedRouteMask(CallAudioState.ROUTE_EARPIECE or CallAudioState.ROUTE_SPEAKER or CallAudioState.ROUTE_BLUETOOTH)
        // Starts unmuted on the earpiece, with earpiece, speaker and Bluetooth all supported.
        svc.onCallAudioStateChanged(
            CallAudioState(false, CallAudioState.ROUTE_EARPIECE, CallAudioState.ROUTE_EARPIECE or CallAudioState.ROUTE_SPEAKER or CallAudioState.ROUTE_BLUETOOTH)
        )
        open(shadowOf(svc).nextStartedActivity)
        compose.onNodeWithText("00:00").assertExists()

        val rootWidth = compose.onRoot().fetchSemanticsNode().size.width
        val hangUpWidth = compose.onNodeWithContentDescription("Hang up").fetchSemanticsNode().size.width
        val padding = with(compose.density) { 48f * density }
        assertEquals((rootWidth - padding) * 0.8f, hangUpWidth.toFloat(), 2f)

        // performScrollTo brings each control into view before it is clicked.
        compose.onNodeWithContentDescription("Mute").performScrollTo().performClick()
        assertTrue(svc.callAudioState.isMuted)
        compose.onNodeWithContentDescription("Speaker").performScrollTo().performClick()
        assertEquals(CallAudioState.ROUTE_SPEAKER, svc.callAudioState.route)
        compose.onNodeWithContentDescription("Bluetooth").performScrollTo().performClick()
        assertEquals(CallAudioState.ROUTE_BLUETOOTH, svc.callAudioState.route)
        compose.onNodeWithContentDescription("Hold").performScrollTo().performClick()
        compose.onNodeWithContentDescription("Keypad").performScrollTo().performClick()
        compose.onNodeWithText("5").performScrollTo().performClick()
        compose.onNodeWithContentDescription("Hang up").performScrollTo().performClick()
        // Mute and the two route changes show up in the service's audio state, not in the adapter
        // log. The key 5 logs a play then a stop.
        assertEquals(listOf("A.holdCall", "A.playDtmfTone(5)", "A.stopDtmfTone", "A.disconnectCall"), FakeTelecom.log)

        compose.onNodeWithContentDescription("Note").performScrollTo().performClick()
        compose.onNodeWithText("Write your note here...").performTextInput("Bring the keys")
        compose.onNodeWithText("Save").performScrollTo().performClick()
        // The note is stored under the contact's name and number.
        assertEquals("Bring the keys", NoteManager.readNote(app, "Alice Smith", "+15550001234"))
        // Saving closes the note card.
        compose.onNodeWithText("Save").assertDoesNotExist()
    }

    @Test fun aHeldCallShowsItsCallerAndSwaps() {
        svc.onCallAdded(active())
        svc.onCallAdded(FakeTelecom.call("B", "+15550005678", Call.STATE_HOLDING))
        open()
        compose.onNodeWithText("On hold · Bob Jones").assertExists()
        compose.onNodeWithText("Swap").performClick()
        // Swap sends only unhold to the held call B.
        assertEquals(listOf("B.unholdCall"), FakeTelecom.log)
    }

    @Test fun aSwapToAnUnknownCallerDropsTheContactPhoto() {
        val photo = File(app.cacheDir, "cara.png").apply {
            outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        DeviceStubs.addContact("Cara Photo", "+15550004444", photoUri = "file://${photo.absolutePath}")
        val cara = active("+15550004444")
        val unknown = FakeTelecom.call("B", "+15559990000", Call.STATE_HOLDING)
        svc.onCallAdded(cara)
        svc.onCallAdded(unknown)
        open()
        // Waits until Cara's photo is shown, before the swap.
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription("Cara Photo").fetchSemanticsNodes().isNotEmpty() }
        // Both changes go through setState so the screen is told; after them the unknown caller is
        // the active call.
        FakeTelecom.setState(cara, Call.STATE_HOLDING)
        FakeTelecom.setState(unknown, Call.STATE_ACTIVE)
        compose.waitUntil(5_000) { compose.onAllNodesWithText("+15559990000").fetchSemanticsNodes().isNotEmpty() }
        compose.waitForIdle()
        // The unknown number shows as text, but no image carries it as a description, so Cara's
        // photo was not carried over.
        compose.onNodeWithContentDescription("+15559990000").assertDoesNotExist()
    }

    @Test fun unansweredOutgoingCallRedialsWithACountdownAndCanBeCancelled() {
        val call = FakeTelecom.call("A", "+15550001234", Call.STATE_DIALING, outgoing = true)
        svc.onCallAdded(call)
        open(shadowOf(svc).nextStartedActivity)
        compose.onNodeWithText("Calling…").assertExists()
        // The call drops without ever going active and is then removed from the service.
        FakeTelecom.setState(call, Call.STATE_DISCONNECTED)
        svc.onCallRemoved(call)
        compose.mainClock.advanceTimeBy(2_000)
        compose.onNodeWithText("Redial ×3").performClick()
        // Choosing ×3 starts a 5 s countdown with three attempts left.
        compose.onNodeWithText("Redialing in 5 s · 3 left").assertExists()

        // Just past the 5 s countdown one redial goes out through TelecomManager, and the count
        // drops to 2.
        compose.mainClock.advanceTimeBy(5_100)
        val telecom = shadowOf(app.getSystemService(TelecomManager::class.java))
        assertEquals("+15550001234", telecom.lastOutgoingCall.address.schemeSpecificPart)
        compose.onNodeWithText("Redialing · 2 left").assertExists()
        // The activity stays open while redialing.
        assertFalse(activity.isFinishing)

        compose.onNodeWithText("Cancel").performClick()
        compose.mainClock.advanceTimeBy(2_000)
        // Cancel stops redialing, and within 2 s the screen finishes.
        assertTrue(activity.isFinishing)
    }

    @Test fun aCancelledRedialWaitClearsItsFlags() = runBlocking {
        val redialJobActive = mutableStateOf(true)
        CallActivity.keepAliveForRedial.value = true
        // The two int states start at 0 and 3; redialJobActive and keepAliveForRedial both start
        // true so the test can see the loop clear them.
        val job = launch { redialLoop(3, app, "+15550001234", redialJobActive, mutableIntStateOf(0), mutableIntStateOf(3)) }
        // yield lets the loop start and reach its wait before the job is cancelled.
        yield()
        job.cancelAndJoin()
        // Cancelling during the wait must reset both flags.
        assertFalse(redialJobActive.value || CallActivity.keepAliveForRedial.value)
    }

    @Test fun anAnsweredOutgoingCallOffersNoRedial() {
        val call = FakeTelecom.call("A", "+15550001234", Call.STATE_DIALING, outgoing = true)
        svc.onCallAdded(call)
        open()
        // The call goes active before it ends; an answered call must end with Call ended and no
        // redial offer.
        FakeTelecom.setState(call, Call.STATE_ACTIVE)
        compose.waitForIdle()
        FakeTelecom.setState(call, Call.STATE_DISCONNECTED)
        compose.waitForIdle()
        compose.onNodeWithText("Call ended").assertExists()
        compose.onNodeWithText("Redial ×1").assertDoesNotExist()
    }

    @Test fun callLockHoldsTheTappedActionUntilThePinIsEntered() {
        prefs.setString("biometrics_type", "pin"); prefs.setString("biometrics_pin", "2468")
        prefs.setBoolean("biometrics_call_lock", true)
        // The locked number is listed without the +1 prefix; the test expects it to match the call
        // to +15550001234.
        prefs.setString("call_lock_mode", "selected"); prefs.setString("call_lock_numbers", "5550001234")
        svc.onCallAdded(active())
        open()
        compose.onNodeWithText("Tap to unlock").assertExists()
        // With the lock on, the Mute tap opens the PIN prompt instead of muting.
        compose.onNodeWithContentDescription("Mute").performScrollTo().performClick()
        compose.onNode(hasSetTextAction()).performTextInput("2468")
        compose.onNodeWithText("Unlock").performClick()
        // After the right PIN, the held Mute runs without another tap.
        assertTrue(svc.callAudioState.isMuted)
        compose.onNodeWithText("Tap to unlock").assertDoesNotExist()
    }

    @Test fun cancelledUnlockDropsTheActionButHangUpIsNeverGatedAndOtherCallersAreNotLocked() {
        prefs.setString("biometrics_type", "pin"); prefs.setString("biometrics_pin", "2468")
        prefs.setBoolean("biometrics_call_lock", true)
        prefs.setString("call_lock_mode", "selected"); prefs.setString("call_lock_numbers", "5550001234")
        svc.onCallAdded(active())
        open()
        compose.onNodeWithContentDescription("Hold").performScrollTo().performClick()
        // Cancelling the prompt drops Hold: no holdCall appears in the log and the lock stays.
        compose.onNodeWithText("Cancel").performClick()
        compose.onNode(hasSetTextAction()).assertDoesNotExist()
        compose.onNodeWithText("Tap to unlock").assertExists()
        // Hang up skips the lock and disconnects at once.
        compose.onNodeWithContentDescription("Hang up").performScrollTo().performClick()
        assertEquals(listOf("A.disconnectCall"), FakeTelecom.log)
        scenario!!.close()

        FakeTelecom.log.clear()
        // Removes the current session's call so the next call starts a new session.
        svc.onCallRemoved(CallService.currentCallSession.value!!.call)
        // Bob's number is not in call_lock_numbers; the fake call reuses tag A, so the log entries
        // start with A again.
        svc.onCallAdded(active("+15550005678"))
        open()
        compose.onNodeWithText("Tap to unlock").assertDoesNotExist()
        compose.onNodeWithContentDescription("Hold").performScrollTo().performClick()
        // Hold runs straight away because this caller is not locked.
        assertEquals(listOf("A.holdCall"), FakeTelecom.log)
    }
}
