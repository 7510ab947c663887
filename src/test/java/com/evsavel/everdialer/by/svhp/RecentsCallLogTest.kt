package com.evsavel.everdialer.by.svhp

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.provider.CallLog.Calls
import android.telecom.PhoneAccount
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.DeviceStubs

/** The app launched on the Calls tab with the stand-in call log and contacts providers. */
@Config(qualifiers = "w411dp-h1200dp")
abstract class RecentsAppTest {
    /**
     * Order 0 makes this the outer rule around the compose rule.
     */
    @get:Rule(order = 0) val koin = KoinStopRule()
    /**
     * An empty rule, because each test launches the activity itself after seeding and setting
     * prefs.
     */
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    protected val app get() = RuntimeEnvironment.getApplication()
    protected val telecom get() = app.getSystemService(TelecomManager::class.java)!!
    /**
     * Set only by launch(); reading it earlier throws.
     */
    protected lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun setUpDevice() {
        DeviceStubs.install()
        // commit() writes synchronously, so the flags are on disk before any launch.
        app.getSharedPreferences("everdialer_settings", 0).edit()
            .putBoolean("first_launch_done", true).putBoolean("telegram_shown", true).commit()
    }

    protected fun setPref(key: String, value: Boolean) =
        app.getSharedPreferences("everdialer_settings", 0).edit().putBoolean(key, value).commit()

    /**
     * With granted = false, no permission is granted, so the tab's permission prompt can be
     * tested.
     */
    protected fun launch(granted: Boolean = true) {
        if (granted) shadowOf(app).grantPermissions(
            Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
        )
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * Waits up to 5 s and returns the first match, because the same text may appear more than
     * once.
     */
    protected fun waitFor(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
        return compose.onAllNodesWithText(text, substring)[0]
    }

    /**
     * True when no node shows exactly this text.
     */
    protected fun gone(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    /**
     * The number part of the outgoing call's URI, e.g. "tel:5551001" gives "5551001".
     */
    protected fun lastCalled(): String? = shadowOf(telecom).lastOutgoingCall?.address?.schemeSpecificPart
}

@RunWith(RobolectricTestRunner::class)
class RecentsCallLogTest : RecentsAppTest() {
    /**
     * Taken once, so the offsets below give a fixed order: Alice newest, then Bob, then Carol.
     */
    private val now = System.currentTimeMillis()

    private fun seedDay() {
        DeviceStubs.addCall("5551001", Calls.INCOMING_TYPE, now, 30, name = "Alice")
        DeviceStubs.addCall("5551002", Calls.MISSED_TYPE, now - 1, name = "Bob")
        DeviceStubs.addCall("5551003", Calls.OUTGOING_TYPE, now - 2, 95, name = "Carol")
        // The start of today, so an hour before it falls on yesterday and Dave lands under
        // "Yesterday".
        val midnight = java.util.Calendar.getInstance().apply {
            set(java.util.Calendar.HOUR_OF_DAY, 0); set(java.util.Calendar.MINUTE, 0); set(java.util.Calendar.SECOND, 0)
        }.timeInMillis
        DeviceStubs.addCall("5551004", Calls.INCOMING_TYPE, midnight - 3600_000L, 10, name = "Dave")
    }

    @Test
    fun withoutPermissionTheTabAsksForIt() {
        launch(granted = false)
        waitFor("Grant permission").performClick()
        scenario.onActivity {
            assertTrue(Manifest.permission.READ_CALL_LOG in shadowOf(it).lastRequestedPermission.requestedPermissions)
        }
    }

    @Test
    fun logIsGroupedByDayAndStatCardsAndChipsFilterIt() {
        seedDay()
        launch()
        waitFor("Dave")
        listOf("Alice", "Bob", "Carol", "Yesterday").forEach { compose.onNodeWithText(it).assertExists() }
        compose.onAllNodesWithText("Today").assertCountEquals(2) // the stat card and the day header
        compose.onNodeWithText("2m 5s").assertExists() // today's call time, 30 s + 95 s
        // "Call Time" selects the incoming calls.
        compose.onNodeWithText("Call Time").performClick()
        // Waiting on Bob (missed) is enough to know the filter has applied; Carol (outgoing) is
        // checked after.
        compose.waitUntil { gone("Bob") }
        assertTrue(gone("Carol")); compose.onNodeWithText("Alice").assertExists(); compose.onNodeWithText("Dave").assertExists()
        // Chips: the second "Missed" is the chip (the first is the stat card).
        compose.onAllNodesWithText("Missed")[1].performClick()
        waitFor("Bob"); compose.waitUntil { gone("Alice") }
        compose.onNodeWithText("All").performClick()
        waitFor("Carol"); waitFor("Alice")
    }

    @Test
    fun tappingARowCallsOrOpensDetailsAndTheCallButtonCalls() {
        seedDay()
        launch()
        waitFor("Alice").performClick()
        // With direct_call_on_tap unset, tapping a row places the call at once.
        compose.waitUntil { lastCalled() == "5551001" }
        // Two SIMs and no default SIM: the picker chooses the account.
        val sims = listOf("Work SIM", "Home SIM").map { label ->
            PhoneAccountHandle(ComponentName(app, MainActivity::class.java), label).also {
                telecom.registerPhoneAccount(PhoneAccount.builder(it, label).setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).setIsEnabled(true).build())
            }
        }
        compose.onNodeWithText("Bob").performClick()
        waitFor("Home SIM").performClick()
        compose.waitUntil { lastCalled() == "5551002" }
        @Suppress("DEPRECATION")
        assertEquals(sims[1], shadowOf(telecom).lastOutgoingCall.extras.getParcelable<PhoneAccountHandle>(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE))
        setPref("direct_call_on_tap", false)
        // Recreated so the changed pref is read.
        scenario.recreate()
        // The row's call button still calls; the Carol row is the third of today's rows.
        telecom.unregisterPhoneAccount(sims[0]); telecom.unregisterPhoneAccount(sims[1])
        waitFor("Carol")
        compose.onAllNodesWithContentDescription("Call")[2].performClick()
        compose.waitUntil { lastCalled() == "5551003" }
        // Now that tap-to-call is off, a tap opens the details instead.
        compose.onNodeWithText("Carol").performClick()
        waitFor("Recent Activity")
        compose.onNodeWithText("Add to contacts").assertExists() // the details of a number with no contact
    }

    @Test
    fun selectionSharesDeletesAndClears() {
        seedDay()
        launch()
        waitFor("Alice").performTouchInput { longClick() }
        waitFor("1 selected")
        compose.onNodeWithText("Carol").performClick()
        waitFor("2 selected")
        compose.onNodeWithContentDescription("More").performClick()
        compose.onNodeWithText("Share").performClick()
        scenario.onActivity {
            val chooser = shadowOf(it).nextStartedActivity
            @Suppress("DEPRECATION")
            val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
            // One number per line; the order is not checked.
            assertEquals(setOf("5551001", "5551003"), shared.split("\n").toSet())
        }
        compose.onNodeWithContentDescription("More").performClick()
        compose.onNodeWithText("Delete").performClick()
        waitFor("Delete 2 call logs?")
        compose.onNodeWithText("Delete").performClick()
        compose.waitUntil(5_000) { gone("Alice") && gone("Carol") }
        assertTrue(gone("2 selected"))
        // Four calls were seeded and two deleted, so two remain.
        app.contentResolver.query(Calls.CONTENT_URI, arrayOf(Calls.NUMBER), null, null, null)!!.use { assertEquals(2, it.count) }
        // Clear selection empties the set but stays in selection mode; Delete then asks nothing.
        compose.onNodeWithText("Bob").performTouchInput { longClick() }
        waitFor("1 selected")
        compose.onNodeWithContentDescription("More").performClick()
        compose.onNodeWithText("Clear selection").performClick()
        waitFor("0 selected")
        compose.onNodeWithContentDescription("More").performClick()
        compose.onNodeWithText("Delete").performClick()
        compose.waitForIdle()
        // With an empty selection, Delete shows no confirm dialog.
        assertTrue(gone("Delete 0 call logs?"))
        // Back leaves selection mode.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitUntil { gone("0 selected") }
        compose.onNodeWithText("Bob").assertExists()
    }
}
