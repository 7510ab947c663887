/*
 * Compose UI tests of the dial pad under Robolectric on a phone-sized screen: typing, backspace
 * and calling, contact matches above the pad, the add-contact and number menus, a tel: link that
 * opens the pad prefilled, and the t9Filter matcher. Each UI class chains three rules. Koin comes
 * first. Then seed grants permissions, installs the device stubs, adds Alice and Bob and switches
 * off the first-run dialogs and update checks. Last, dialRule launches MainActivity with its
 * intent, so the activity starts only after seeding. Placed calls are read back from the shadow
 * TelecomManager's outgoing calls.
 */
package com.evsavel.everdialer.by.svhp

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import android.telecom.TelecomManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.modal.data.Contact
import com.evsavel.everdialer.by.svhp.view.screen.t9Filter
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.DeviceStubs

/**
 * These are getters, so the application, Koin and Telecom are resolved when a rule or test uses
 * them, not when the file loads.
 */
private val app get() = RuntimeEnvironment.getApplication()
private val prefs get() = GlobalContext.get().get<PreferenceManager>()
private val telecom get() = shadowOf(app.getSystemService(TelecomManager::class.java)!!)

// Starts MainActivity with [intent] after granting permissions, seeding contacts and skipping the first-launch dialogs.
private fun dialRule(intent: Intent) = AndroidComposeTestRule(ActivityScenarioRule<MainActivity>(intent)) { r ->
    var a: MainActivity? = null
    // onActivity is used only to capture the running activity, which the rule then uses as its
    // activity.
    r.scenario.onActivity { a = it }
    a!!
}

private fun seed() = object : ExternalResource() {
    override fun before() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE)
        DeviceStubs.install()
        DeviceStubs.addContact("Alice", "+1 555-0100")
        DeviceStubs.addContact("Bob", "777")
        listOf("first_launch_done", "telegram_shown").forEach { prefs.setBoolean(it, true) }
        prefs.setBoolean("auto_update_check", false)
    }
}

/**
 * The explicit class name sends the action and data straight to MainActivity.
 */
private fun mainIntent(action: String, data: Uri? = null) =
    Intent(action, data).setClassName("com.evsavel.everdialer.by.svhp", "com.evsavel.everdialer.by.svhp.MainActivity")

// A phone-sized screen, so the whole pad fits above the nav pill.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class DialPadScreenTest {
    @get:Rule(order = 0) val koin = KoinStopRule()
    @get:Rule(order = 1) val seed = seed()
    @get:Rule(order = 2) val rule = dialRule(mainIntent(Intent.ACTION_DIAL))

    // The secondary label of each key, used to tell a key apart from other nodes showing the same
    // digit; the 1 key carries three spaces.
    private val letters = mapOf("1" to "   ", "2" to "ABC", "3" to "DEF", "4" to "GHI", "5" to "JKL", "6" to "MNO",
        "7" to "PQRS", "8" to "TUV", "9" to "WXYZ", "0" to "+")
    private val noLongClick = SemanticsMatcher.keyNotDefined(SemanticsActions.OnLongClick)
    // A key is the node holding the digit and its letters. A key with no entry in the map, such as
    // * or #, is matched by having no long-click action, which rules out the long-pressable number
    // display.
    private fun key(d: Char) = rule.onNode(hasText(d.toString()) and (letters[d.toString()]?.let { hasText(it) } ?: noLongClick))
    private fun dial(s: String) = s.forEach { key(it).performClick() }
    // The number display is the only long-pressable node holding the typed characters.
    private fun display(c: String) = rule.onNode(hasText(c) and SemanticsMatcher.keyIsDefined(SemanticsActions.OnLongClick))
    // The number of the most recent outgoing call as Telecom recorded it, or null if none was
    // placed.
    private fun callPlaced(): String? = telecom.allOutgoingCalls.lastOrNull()?.address?.schemeSpecificPart

    @Test fun keysBackspaceAndCall() {
        // Seven digits, then one backspace drops the last, so the call goes to 555123.
        dial("5551234")
        rule.onNodeWithContentDescription("Backspace").performClick()
        rule.onNodeWithContentDescription("Call").performClick()
        assertEquals("555123", callPlaced())
        // Long press clears; the side buttons go away and Call does nothing on an empty number.
        rule.onNodeWithContentDescription("Backspace").performTouchInput { longClick() }
        rule.waitForIdle()
        rule.onNodeWithContentDescription("Backspace").assertDoesNotExist()
        rule.onNodeWithContentDescription("Add Contact").assertDoesNotExist()
        rule.onNodeWithContentDescription("Call").performClick()
        // Still one call, because Call on the empty number placed nothing.
        assertEquals(1, telecom.allOutgoingCalls.size)
        // A long press on 0 enters '+'.
        key('0').performTouchInput { longClick() }
        // The digits follow the "+" from the long-pressed 0, making "+12".
        dial("12")
        rule.onNodeWithContentDescription("Call").performClick()
        assertEquals("+12", callPlaced())
    }

    @Test fun matchingContactsShowAboveThePad() {
        // The keys 2, 5 and 4 carry A, L and I, so only Alice matches.
        dial("254") // A-L-I
        rule.waitUntil(5000) { rule.onAllNodesWithText("Alice").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Bob").assertDoesNotExist()
        // The Call icon inside Alice's clickable row dials her stored number as written,
        // formatting included.
        rule.onNode(hasContentDescription("Call") and hasAnyAncestor(hasText("Alice") and hasClickAction())).performClick()
        assertEquals("+1 555-0100", callPlaced())
        // Tapping the row itself hides the pad, seen as the JKL label disappearing, while Alice
        // stays on screen.
        rule.onNodeWithText("Alice").performClick()
        rule.waitUntil(5000) { rule.onAllNodes(hasText("JKL")).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Alice").assertExists()
    }

    @Test fun addContactOpensTheEditorWithTheNumber() {
        dial("5550199")
        rule.onNodeWithContentDescription("Add Contact").performClick()
        // The editor is asked for a new raw contact, with the typed digits in the phone extra.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT, started.action)
        assertEquals(ContactsContract.RawContacts.CONTENT_TYPE, started.type)
        assertEquals("5550199", started.getStringExtra(ContactsContract.Intents.Insert.PHONE))
    }

    @Test fun numberMenuCopiesPastesDigitsAndOffersFakeCallWhenEnabled() {
        val clipboard = app.getSystemService(ClipboardManager::class.java)!!
        dial("42")
        // The long press opens the number menu, and Fake Call is absent while its preference is
        // off.
        display("4").performTouchInput { longClick() }
        rule.onNodeWithText("Fake Call").assertDoesNotExist()
        rule.onNodeWithText("Copy").performClick()
        assertEquals("42", clipboard.primaryClip!!.getItemAt(0).text.toString())

        // Pasting formatted text keeps only its digits and replaces the earlier 42, so the call
        // goes to 5551234567.
        clipboard.setPrimaryClip(ClipData.newPlainText("n", "(555) 123-4567"))
        display("4").performTouchInput { longClick() }
        rule.onNodeWithText("Paste").performClick()
        rule.onNodeWithContentDescription("Call").performClick()
        assertEquals("5551234567", callPlaced())

        // Turning the preference on while the screen is open adds Fake Call to the menu. The
        // display now starts with 5, so it is found by that digit. Tapping the item closes the
        // menu and opens a sheet showing the number.
        prefs.setBoolean("fake_call_in_context_menu", true)
        rule.waitForIdle()
        display("5").performTouchInput { longClick() }
        rule.onNodeWithText("Fake Call").performClick()
        rule.onNodeWithText("Fake Call").assertDoesNotExist()
        rule.onAllNodesWithText("5551234567").fetchSemanticsNodes().let { assert(it.isNotEmpty()) { "sheet prefilled with the number" } }
    }

    @Test fun secretCodeClearsTheDisplay() {
        // The code is typed key by key, with * and # found through the no-long-click matcher. Once
        // the code is entered the display is emptied, so Backspace disappears and Call places
        // nothing.
        dial("*#*#4636#*#*")
        rule.waitForIdle()
        rule.onNodeWithContentDescription("Backspace").assertDoesNotExist()
        rule.onNodeWithContentDescription("Call").performClick()
        assertEquals(0, telecom.allOutgoingCalls.size)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class DialPadLinkTest {
    @get:Rule(order = 0) val koin = KoinStopRule()
    @get:Rule(order = 1) val seed = seed()
    /**
     * A VIEW intent with a tel: URI launches the activity, which is expected to open the pad with
     * 5551234 already entered.
     */
    @get:Rule(order = 2) val rule = dialRule(mainIntent(Intent.ACTION_VIEW, Uri.parse("tel:5551234")))

    @Test fun telLinkOpensThePadPrefilled() {
        // The JKL label appearing shows the pad is up before Call is pressed.
        rule.waitUntil(5000) { rule.onAllNodes(hasText("JKL")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("Call").performClick()
        assertEquals("5551234", telecom.allOutgoingCalls.last().address.schemeSpecificPart)
    }
}

/**
 * Plain JUnit with no Robolectric runner, since t9Filter works only on the contact list and the
 * typed string.
 */
class DialPadT9Test {
    private val contacts = listOf(
        Contact(id = "1", name = "Alice Stone", phoneNumbers = listOf("+1 555-0100")),
        Contact(id = "2", name = "Bob", phoneNumbers = listOf("777-2626")),
    )

    /**
     * A query matches when its digits spell letters inside a single word of the name, or appear in
     * a number once formatting is stripped. A query with no digits matches nothing.
     */
    @Test fun namesSpelledOnTheKeysNumbersByDigitsWordsApart() {
        assertEquals(listOf("1"), t9Filter(contacts, "78663").map { it.id }) // S-T-O-N-E
        assertEquals(listOf("2"), t9Filter(contacts, "262").map { it.id })   // B-O-B, and in 777-2626
        assertEquals(listOf("1"), t9Filter(contacts, "5550").map { it.id })  // formatting ignored
        assertEquals(emptyList<Contact>(), t9Filter(contacts, "37"))         // "E S" spans a word gap
        assertEquals(emptyList<Contact>(), t9Filter(contacts, "*#"))         // no digits typed
    }
}
