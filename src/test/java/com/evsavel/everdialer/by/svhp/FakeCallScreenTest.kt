/*
 * Compose UI tests of fake calls. One test drives the settings flow that adds, switches off and
 * removes an entry and toggles the menu preference. Another rings a scheduled entry through
 * Telecom, CallService and CallActivity while the device is locked. FakeCallAddSheet is also
 * tested on its own, with repeat days, contact search and a highlighted contact. Those sheet tests
 * replace MainActivity's content with just the sheet and record what its confirm callback receives
 * in confirmed.
 */
package com.evsavel.everdialer.by.svhp

import android.Manifest
import android.app.AlarmManager
import android.app.KeyguardManager
import android.content.Intent
import android.os.Looper
import android.telecom.Call
import android.telecom.TelecomManager
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.evsavel.everdialer.by.svhp.controller.CallService
import com.evsavel.everdialer.by.svhp.controller.util.FakeCallManager
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.modal.data.FakeCallEntry
import com.evsavel.everdialer.by.svhp.view.screen.CallActivity
import com.evsavel.everdialer.by.svhp.view.screen.settings.AddMode
import com.evsavel.everdialer.by.svhp.view.screen.settings.FakeCallAddSheet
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
import stubs.DeviceStubs
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class FakeCallScreenTest {
    @get:Rule(order = 0) val koin = KoinStopRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private val app = RuntimeEnvironment.getApplication()
    private val prefs get() = GlobalContext.get().get<PreferenceManager>()

    @Test fun scheduleSwitchOffAndRemoveAFakeCallAndToggleTheContextMenuItem() {
        // Several nodes may carry the Settings description, so the first one is tapped.
        compose.onAllNodesWithContentDescription("Settings").onFirst().performClick()
        compose.onNodeWithText("Fake calls").performClick()
        compose.onNodeWithText("No fake calls scheduled").assertExists()

        compose.onNodeWithContentDescription("Add fake call").performClick()
        compose.onNodeWithText("Choose Contact").assertExists()
        // The sheet opens on contact picking, and Enter Number switches it to typed entry.
        compose.onNodeWithText("Enter Number").performClick()
        compose.onNodeWithText("Number").performTextInput("+15550001234")
        compose.onNodeWithText("Name").performTextInput("Boss")
        // The 30 s option makes a one-shot call due 30_000 ms after Add is pressed.
        compose.onNodeWithText("30 s").performScrollTo().performClick()
        val before = System.currentTimeMillis()
        compose.onNodeWithText("Add").performScrollTo().performClick()
        compose.onNodeWithText("Boss").assertExists()
        val entry = FakeCallManager.loadEntries(prefs).single()
        assertEquals("+15550001234", entry.phoneNumber)
        assertTrue(entry.enabled && entry.days.isEmpty())
        // The trigger time must be within 2_000 ms of 30 s after the press, and the pending alarm
        // must be armed for exactly that time.
        assertEquals((before + 30_000).toDouble(), entry.triggerAtMillis.toDouble(), 2_000.0)
        assertEquals(entry.triggerAtMillis, shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!.triggerAtTime)

        // The entry's switch is the only toggleable node, and turning it off is saved straight
        // away.
        compose.onNode(isToggleable()).performClick()
        assertFalse(FakeCallManager.loadEntries(prefs).single().enabled)
        compose.onNodeWithContentDescription("Remove").performClick()
        compose.onNodeWithText("No fake calls scheduled").assertExists()
        assertTrue(FakeCallManager.loadEntries(prefs).isEmpty())

        compose.onNodeWithContentDescription("More options").performClick()
        // This writes fake_call_in_context_menu, the preference the dial pad test turns on to get
        // Fake Call in its number menu.
        compose.onNodeWithText("Show \"Fake call\" in menus").performClick()
        assertTrue(prefs.getBoolean("fake_call_in_context_menu", false))
    }

    @Test fun aScheduledFakeCallRingsThroughTheCallScreen() {
        // The keyguard reports locked throughout, so the call screen is checked in that state.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        // The in-call service is created before the alarm fires and destroyed at the end of the
        // test.
        val service = Robolectric.buildService(CallService::class.java).create()
        // Due 10 seconds from now, but the alarm is fired directly below without waiting.
        FakeCallManager.addEntry(app, prefs, FakeCallEntry(displayName = "Boss", phoneNumber = "+15550009999"), 10L)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        alarms.fireAlarm(alarms.peekNextScheduledAlarm())
        shadowOf(Looper.getMainLooper()).idle()

        // Telecom creates the connection and hands the call to the in-call service.
        val telecom = shadowOf(app.getSystemService(TelecomManager::class.java))
        val connection = telecom.allowIncomingCall(telecom.lastIncomingCall)!!
        // The ringing call given to the service carries the connection's number and caller name,
        // so what the screen shows traces back to the entry.
        service.get().onCallAdded(
            FakeTelecom.call("F", connection.address.schemeSpecificPart, Call.STATE_RINGING, name = connection.callerDisplayName)
        )
        // use closes the scenario once the checks are done.
        ActivityScenario.launch<CallActivity>(Intent(app, CallActivity::class.java)).use {
            compose.waitForIdle()
            compose.onNodeWithText("Boss").assertExists()
            compose.onNodeWithText("+15550009999").assertExists()
            compose.onNodeWithText("Incoming call").assertExists()
        }
        // Having rung, the one-shot entry is stored as switched off.
        assertFalse(FakeCallManager.findEntry(prefs, FakeCallManager.loadEntries(prefs).single().id)!!.enabled)
        service.destroy()
    }
}

@RunWith(RobolectricTestRunner::class)
class FakeCallAddSheetTest {
    @get:Rule(order = 0) val koin = KoinStopRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Replaces the activity's whole content with the given composable, on the UI thread.
     */
    private fun show(content: @Composable () -> Unit) = compose.runOnUiThread { compose.activity.setContent(content = content) }

    /**
     * The last entry and time passed to the sheet's confirm callback; it stays null until Add
     * succeeds.
     */
    private var confirmed: Pair<FakeCallEntry, Long>? = null

    @Before fun setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        DeviceStubs.install()
    }

    @Test fun repeatDaysTurnTheTimeIntoTimeOfDayAndABlankNumberCannotBeAdded() {
        show { FakeCallAddSheet(AddMode.Number, {}, { e, t -> confirmed = e to t }) }
        // Add is disabled while the number is blank.
        compose.onNodeWithText("Add").performScrollTo().assertIsNotEnabled()
        compose.onNodeWithText("Number").performTextInput("5550001")
        compose.onNodeWithText("Mon").performScrollTo().performClick()
        compose.onNodeWithText("Fri").performScrollTo().performClick()
        // Once repeat days are chosen, the Ring in section goes away and the confirmed time is 0.
        compose.onNodeWithText("Ring in").assertDoesNotExist()
        compose.onNodeWithText("Add").performScrollTo().performClick()
        val (entry, time) = confirmed!!
        assertEquals(setOf(Calendar.MONDAY, Calendar.FRIDAY), entry.days)
        // With no name typed, the display name falls back to the number.
        assertEquals("5550001", entry.displayName)
        assertEquals(0L, time)
    }

    @Test fun contactModeStartsOnTheHighlightedNumberAndTakesThePickedContact() {
        DeviceStubs.addContact("Alice Smith", "+15550001234")
        DeviceStubs.addContact("Bob Jones", "+15550005678")
        show {
            FakeCallAddSheet(AddMode.Contact, {}, { e, t -> confirmed = e to t }, highlightNumber = "+15550001234", highlightName = "Alice Smith")
        }
        // Bob appearing shows that the contact list has loaded.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Bob Jones").fetchSemanticsNodes().isNotEmpty() }
        // Alice is preselected from the highlighted number and name, so Add works without picking
        // anyone.
        compose.onNodeWithText("Add").performScrollTo().performClick()
        assertEquals("Alice Smith" to "+15550001234", confirmed!!.first.let { it.displayName to it.phoneNumber })
        // Searching for lowercase "bob" hides Alice, and picking Bob replaces the selection.
        compose.onNodeWithText("Search contacts").performTextInput("bob")
        compose.onNodeWithText("Alice Smith").assertDoesNotExist()
        compose.onNodeWithText("Bob Jones").performClick()
        compose.onNodeWithText("Add").performScrollTo().performClick()
        val (entry, time) = confirmed!!
        assertEquals("Bob Jones" to "+15550005678", entry.displayName to entry.phoneNumber)
        // With no ring-in option picked in this test, the confirmed time is 10.
        assertEquals(10L, time)
    }
}
