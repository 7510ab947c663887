/*
 * These Robolectric tests cover three call paths. The first checks that initiateCall asks for
 * permissions and picks a SIM. The second checks that the dial pad sends a completed secret code
 * to TelephonyManager. The third checks that CallService tracks current and held calls and the
 * audio route, manages the incoming-call notification and rejects blocked numbers. The first test
 * calls initiateCall directly, with a recording Launcher and two Compose states that it sets. The
 * last test builds Call objects by reflection around a proxy adapter that records rejectCall ids,
 * and drives their states through shadows.
 */
package com.evsavel.everdialer.by.svhp

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.telecom.Call
import android.telecom.CallAudioState
import android.telecom.PhoneAccount
import android.telecom.PhoneAccountHandle
import android.telecom.Phone
import android.telecom.TelecomManager
import android.telephony.TelephonyManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.core.app.ActivityOptionsCompat
import androidx.test.core.app.ActivityScenario
import com.evsavel.everdialer.by.svhp.controller.CallService
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.view.screen.CallActivity
import com.evsavel.everdialer.by.svhp.view.screen.initiateCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CallDetailsBuilder
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.lang.reflect.Proxy
import stubs.DeviceStubs

@RunWith(RobolectricTestRunner::class)
class CoreCallTest {
    @get:Rule(order = 0) val koin = KoinStopRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Looked up from the global Koin container on each access rather than kept in a field.
     */
    private val prefs get() = GlobalContext.get().get<PreferenceManager>()
    private val telecom get() = app.getSystemService(TelecomManager::class.java)!!

    /**
     * Records the requested permissions instead of showing a dialog; asked stays null until launch
     * is called.
     */
    private class Launcher : ActivityResultLauncher<Array<String>>() {
        var asked: List<String>? = null
        override fun launch(input: Array<String>, options: ActivityOptionsCompat?) { asked = input.toList() }
        override fun unregister() = Unit
        override val contract: ActivityResultContract<Array<String>, *> = ActivityResultContracts.RequestMultiplePermissions()
    }

    /**
     * Registers a PhoneAccount with call-provider capability under the given id, enables it in the
     * Telecom shadow and returns its handle.
     */
    private fun sim(id: String) = PhoneAccountHandle(ComponentName("com.android.phone", "Sim"), id).also {
        telecom.registerPhoneAccount(PhoneAccount.builder(it, id).setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).build())
        shadowOf(telecom).enablePhoneAccount(it, true)
    }

    // default_sim picks the SIM (1/2), asks (0) with two SIMs, and CALL_PHONE is requested first.
    @Test fun placingACallHonoursDefaultSim() {
        // pending holds the number that is waiting for permission or a SIM choice; picker becomes
        // true when a SIM choice is needed.
        val pending = mutableStateOf<String?>(null)
        val picker = mutableStateOf(false)
        val launcher = Launcher()
        fun call(number: String) = initiateCall(app, launcher, telecom, prefs, pending, picker, number)

        // Without permissions, no call is placed. CALL_PHONE and READ_PHONE_STATE are requested in
        // that order, and the number is parked in pending.
        call("555 0100")
        assertEquals(listOf(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE), launcher.asked)
        assertEquals("555 0100", pending.value)
        assertTrue(shadowOf(telecom).allOutgoingCalls.isEmpty())

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE)
        call("555 0101") // no SIM registered: the system's default account
        assertNull(shadowOf(telecom).lastOutgoingCall.extras.getParcelable<PhoneAccountHandle>(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE))
        val sims = listOf(sim("sim1"), sim("sim2"))
        // default_sim 2 selects the second registered SIM, sims[1]. The number reaches Telecom
        // unchanged, spaces included, as tel:555 0102, and the picker stays closed.
        prefs.setInt("default_sim", 2)
        call("555 0102")
        val out = shadowOf(telecom).lastOutgoingCall
        assertEquals(Uri.fromParts("tel", "555 0102", null), out.address)
        assertEquals(sims[1], out.extras.getParcelable<PhoneAccountHandle>(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE))
        assertEquals(false, picker.value)

        // default_sim 0 with two SIMs opens the picker instead. The number waits in pending, and
        // the outgoing count stays at 2, for 555 0101 and 555 0102.
        prefs.setInt("default_sim", 0)
        call("555 0103")
        assertEquals(true, picker.value)
        assertEquals("555 0103", pending.value)
        assertEquals(2, shadowOf(telecom).allOutgoingCalls.size)
    }

    // A secret code completed on the dial pad goes to the system and the display is cleared.
    @Test fun secretCodeOnDialPadIsSentAndCleared() {
        DeviceStubs.install()
        quietStart(prefs)
        // ACTION_DIAL with a tel: URI opens the dial pad prefilled with the given characters; the
        // * key pressed below completes the code.
        ActivityScenario.launch<MainActivity>(
            Intent(app, MainActivity::class.java).setAction(Intent.ACTION_DIAL).setData(Uri.fromParts("tel", "*#*#4636#*#", null))
        )
        // the display shows each typed character; the "*" key is the node with "*" alone
        val display = hasText("4") and hasText("#")
        // The display is matched as the node whose text contains both 4 and #, which no single key
        // label does.
        compose.waitUntil(5000) { compose.onAllNodes(display).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText("*") and !hasText("#")).performClick()
        compose.waitForIdle()
        // Only 4636 is passed to sendDialerSpecialCode, and the display node then disappears
        // because the pad was cleared.
        assertEquals(listOf("4636"), shadowOf(app.getSystemService(TelephonyManager::class.java)).sentDialerSpecialCodes)
        compose.onNode(display).assertDoesNotExist()
    }

    /**
     * Ids passed to the adapter's rejectCall, in order, shared by every Call that call() builds.
     */
    private val rejected = mutableListOf<String>()
    private var ids = 0

    // A Call as Telecom makes it, its adapter recording which calls are rejected.
    private fun call(number: String, state: Int): Call {
        // The internal adapter interface is loaded by name and implemented by a dynamic proxy. On
        // rejectCall the proxy appends the first argument, the call id, to rejected; every method
        // returns null.
        val adapterType = Class.forName("com.android.internal.telecom.IInCallAdapter")
        val binder = Proxy.newProxyInstance(adapterType.classLoader, arrayOf(adapterType)) { _, m, args ->
            if (m.name == "rejectCall") rejected += args[0] as String
            null
        }
        val adapterClass = Class.forName("android.telecom.InCallAdapter")
        val adapter = ReflectionHelpers.callConstructor(adapterClass, ClassParameter.from(adapterType, binder))
        // The Call is built with no Phone, around the reflected InCallAdapter, and each one gets a
        // distinct id (call1, call2 and so on) from the counter.
        val call = ReflectionHelpers.callConstructor(
            Call::class.java, ClassParameter.from(Phone::class.java, null), ClassParameter.from(String::class.java, "call${++ids}"),
            ClassParameter.from(adapterClass, adapter), ClassParameter.from(String::class.java, app.packageName),
            ClassParameter.from(Int::class.javaPrimitiveType, 35),
        )
        // The state is set both on the call and in its details, together with a tel: handle, so
        // code that reads either one sees the same state.
        shadowOf(call).setState(state)
        shadowOf(call).setDetails(CallDetailsBuilder.newBuilder().setHandle(Uri.fromParts("tel", number, null)).setState(state).build())
        return call
    }

    /**
     * setState only stores the state; triggerStateChanged notifies the callbacks registered on the
     * call.
     */
    private fun Call.moveTo(state: Int) { shadowOf(this).setState(state); shadowOf(this).triggerStateChanged(state) }

    // The service tracks current and held calls and the audio route, opens the call screen or the
    // incoming-call notification, and rejects a ringing call from a blocked number.
    @Test fun callServiceTracksCallsAndRejectsBlocked() {
        // Built through Robolectric so that onCreate runs; onDestroy is called by hand at the end.
        val svc = Robolectric.buildService(CallService::class.java).create().get()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val a = call("555 0100", Call.STATE_DIALING)
        svc.onCallAdded(a)
        assertEquals(CallActivity::class.java.name, shadowOf(svc).nextStartedActivity.component?.className)
        a.moveTo(Call.STATE_ACTIVE)
        assertEquals(a to Call.STATE_ACTIVE, CallService.currentCallSession.value!!.let { it.call to it.state })

        // With a on hold and b ringing, b becomes current and a moves to the held slot. The
        // ringing call posts one notification with a full-screen intent, which is removed once b
        // is answered.
        a.moveTo(Call.STATE_HOLDING)
        val b = call("555 0200", Call.STATE_RINGING)
        svc.onCallAdded(b)
        assertEquals(b to Call.STATE_RINGING, CallService.currentCallSession.value!!.let { it.call to it.state })
        assertEquals(a, CallService.heldCallSession.value?.call)
        assertEquals(1, notifications.allNotifications.size)
        assertTrue(notifications.allNotifications[0].fullScreenIntent != null)
        b.moveTo(Call.STATE_ACTIVE)
        assertEquals(0, notifications.allNotifications.size)

        // Audio states reported by Telecom are mirrored into the static audioState. setAudioRoute
        // goes the other way and changes the service's own callAudioState.
        svc.onCallAudioStateChanged(CallAudioState(false, CallAudioState.ROUTE_SPEAKER, CallAudioState.ROUTE_EARPIECE or CallAudioState.ROUTE_SPEAKER))
        assertEquals(CallAudioState.ROUTE_SPEAKER, CallService.audioState.value?.route)
        CallService.setAudioRoute(CallAudioState.ROUTE_EARPIECE)
        assertEquals(CallAudioState.ROUTE_EARPIECE, svc.callAudioState.route)

        // the active call ends while another is held: the held call becomes current
        b.moveTo(Call.STATE_DISCONNECTED)
        assertEquals(a to Call.STATE_HOLDING, CallService.currentCallSession.value!!.let { it.call to it.state })
        assertNull(CallService.heldCallSession.value)
        // A disconnected call stays current, with state DISCONNECTED, until onCallRemoved drops
        // it. After that, currentCallSession is null.
        svc.onCallRemoved(b)
        a.moveTo(Call.STATE_DISCONNECTED)
        assertEquals(Call.STATE_DISCONNECTED, CallService.currentCallSession.value?.state)
        svc.onCallRemoved(a)
        assertNull(CallService.currentCallSession.value)

        // Blocked numbers are stored as a comma-separated list. The incoming +1 (555) 010-0999 is
        // expected to match 5550100999 despite the +1, the brackets, the spaces and the dash.
        prefs.setString("blocked_numbers", "5550100999,5550300000")
        val blocked = call("+1 (555) 010-0999", Call.STATE_RINGING)
        svc.onCallAdded(blocked)
        assertEquals(listOf(shadowOf(blocked).id), rejected)
        assertNull(CallService.currentCallSession.value)
        assertEquals(0, notifications.allNotifications.size)
        // A ringing call whose number is not blocked leaves rejected unchanged.
        svc.onCallAdded(call("555 0400", Call.STATE_RINGING))
        assertEquals(listOf(shadowOf(blocked).id), rejected)
        svc.onDestroy()
    }
}
