/*
 * These Robolectric UI tests drive the real MainActivity through its Contacts tab and check both
 * the screen and the contacts provider. ContactsAppTest holds the shared steps. Each test seeds
 * contacts through DeviceStubs, then calls openTab, which grants permissions, launches the
 * activity and taps a tab. It then waits on text nodes and clicks, long-presses or flings them.
 * Finally it asserts on what is shown, on provider rows, on started intents or on stored fake-call
 * entries. setUpDevice runs before each test body, so preferences written before openTab are
 * already stored when the activity starts.
 */
package com.evsavel.everdialer.by.svhp

import android.Manifest
import android.content.Intent
import android.content.SharedPreferences
import android.provider.ContactsContract.Contacts
import android.telecom.TelecomManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.test.core.app.ActivityScenario
import com.evsavel.everdialer.by.svhp.controller.util.FakeCallManager
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.DeviceStubs
import java.time.Duration

/** The app with the device stand-ins, launched on demand and driven through its tab bar. */
abstract class ContactsAppTest {
    /**
     * Order 0 places this rule outside the compose rule at order 1, so it wraps the compose rule's
     * setup and teardown.
     */
    @get:Rule(order = 0) val koin = KoinStopRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    protected val app get() = RuntimeEnvironment.getApplication()
    protected lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun setUpDevice() {
        DeviceStubs.install()
        // Sets the first_launch_done flag and one other shown flag to true and auto_update_check
        // to false before every test. A test can write more keys through prefs before it opens a
        // tab.
        prefs { putBoolean("first_launch_done", true).putBoolean("telegram_shown", true).putBoolean("auto_update_check", false) }
    }

    /**
     * Edits everdialer_settings in mode 0 and uses commit, which writes synchronously, so the
     * value is stored before the next step launches the activity.
     */
    protected fun prefs(edit: SharedPreferences.Editor.() -> Unit) =
        app.getSharedPreferences("everdialer_settings", 0).edit().apply(edit).commit()

    /**
     * Grants the contacts read/write, call-log and phone-state permissions every time. CALL_PHONE
     * is granted only when callPermission is true. The method then launches MainActivity and taps
     * the tab found by its content description.
     */
    protected fun openTab(tab: String, callPermission: Boolean = true) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE)
        if (callPermission) shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithContentDescription(tab).performClick()
    }

    /**
     * Polls for up to 5000 ms until at least one node carries the text, then returns the first
     * match. waitUntil throws if nothing appears in time.
     */
    protected fun waitFor(text: String): SemanticsNodeInteraction {
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        return compose.onAllNodesWithText(text)[0]
    }

    protected fun waitGone(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    /** Clicks the one node with [text], once a closing menu no longer shows the same text. */
    protected fun clickOnly(text: String) {
        // For example, after the context menu's Delete is tapped, the dialog's Delete button and
        // the menu item can both exist for a moment. onNodeWithText throws when there are two
        // matches, so this waits until only one remains.
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().size == 1 }
        compose.onNodeWithText(text).performClick()
    }

    protected fun longPress(text: String) = waitFor(text).performTouchInput { longClick() }

    /**
     * Counts Contacts rows that match the selection, with its ? placeholders filled from args in
     * order. use closes the cursor, and a null cursor throws at !!.
     */
    protected fun query(selection: String, vararg args: String): Int =
        app.contentResolver.query(Contacts.CONTENT_URI, arrayOf(Contacts._ID), selection, arrayOf(*args), null)!!.use { it.count }

    protected fun starred(id: String) = query("${Contacts._ID}=? AND ${Contacts.STARRED}=1", id) == 1
    protected fun exists(id: String) = query("${Contacts._ID}=?", id) == 1

    protected fun lastCalled(): String? =
        shadowOf(app.getSystemService(TelecomManager::class.java)).allOutgoingCalls.lastOrNull()?.address?.schemeSpecificPart

    /** A quick horizontal fling held for [heldMs] (the swipe detectors measure real gesture time). */
    protected fun fling(text: String, dx: Float, dy: Float = 0f, heldMs: Long = 200) {
        val node = waitFor(text)
        // The press starts first. Then the main looper clock and the wall clock each advance by
        // heldMs before any movement, so the gesture lasts at least heldMs on either clock.
        node.performTouchInput { down(center) }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(heldMs))
        Thread.sleep(heldMs)
        // The movement is two equal half-steps and then a release. For example, dx of -800 moves
        // 400 px left twice.
        node.performTouchInput { moveBy(Offset(dx / 2, dy / 2)); moveBy(Offset(dx / 2, dy / 2)); up() }
    }

    /**
     * Goes through the activity's back dispatcher, so any back callback the screen has registered
     * gets the press. The selection-mode test relies on this.
     */
    protected fun back() = scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
}

@RunWith(RobolectricTestRunner::class)
class ContactsTabTest : ContactsAppTest() {

    @Test
    fun listsContactsAzUnderLetterHeadersAndTheAlphabetBarJumpsToALetter() {
        // Three contacts for each of A–H fill several screens; names that do not start with a letter go under '#'.
        ('A'..'H').forEach { c -> listOf("${c}a", "${c}b", "${c}c").forEach { DeviceStubs.addContact("${it}rt", "55500$it") } }
        DeviceStubs.addContact("aaz lower", "5551")
        DeviceStubs.addContact("42 Club", "5552")
        openTab("Contacts")
        val top = { t: String -> waitFor(t).fetchSemanticsNode().boundsInRoot.top }
        // Lower case joins its letter: "aaz lower" is in the first group, on the first screen.
        assertTrue(top("Aart") < top("Abrt") && top("Abrt") < top("Acrt") && top("aaz lower") > 0f)
        compose.onNodeWithText("42 Club").assertDoesNotExist()
        // Drag from the bar's last letter downwards: the preview shows '#' and the list jumps to that group.
        val bar = compose.onAllNodesWithText("#").onLast()
        bar.performTouchInput { down(center); moveBy(Offset(0f, 20f)); moveBy(Offset(0f, 20f)) }
        // Three # nodes are expected once the drag is held: the bar letter, the preview and the
        // group header.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("#").fetchSemanticsNodes().size == 3 }
        bar.performTouchInput { up() }
        waitFor("42 Club")
        compose.onNodeWithText("Aart").assertDoesNotExist()
    }

    @Test
    fun afterDeletesWithTheSameLettersTheAlphabetBarJumpsToTheLettersNewPlace() {
        ('A'..'H').forEach { c -> listOf("${c}a", "${c}b", "${c}c").forEach { DeviceStubs.addContact("${it}rt", "55500$it") } }
        openTab("Contacts")
        // The bar's letters are its last nodes; a drag away and back ends on the letter pressed.
        val jumpTo = { letter: String -> compose.onAllNodesWithText(letter).onLast().performTouchInput {
            down(center); moveBy(Offset(0f, 20f)); moveBy(Offset(0f, -20f)); up() } }
        jumpTo("A")
        // Each deletion long-presses the row, taps the menu's Delete, waits for the Delete Contact
        // dialog, confirms with its Delete, and waits for the row to disappear before handling the
        // next name.
        listOf("Abrt", "Acrt").forEach { longPress(it); clickOnly("Delete"); waitFor("Delete Contact"); clickOnly("Delete"); waitGone(it) }
        // Group A is two rows shorter: E's header now sits where Eb sat before, with Ea below it.
        jumpTo("E")
        // assertIsDisplayed requires Eart to be on screen, not merely in the tree, so a jump to
        // the offset from before the deletions would fail here.
        waitFor("Eart").assertIsDisplayed()
    }

    @Test
    fun tappingAContactOpensItsDetails() {
        DeviceStubs.addContact("Alice", "5550001")
        openTab("Contacts")
        waitFor("Alice").performClick()
        waitFor("Phone")
        assertEquals(null, lastCalled())
    }

    @Test
    fun contactMenuTogglesFavouriteAndDeletesAfterConfirmation() {
        val bob = DeviceStubs.addContact("Bob", "5550002")
        openTab("Contacts")
        longPress("Bob")
        // This test never sets fake_call_in_context_menu, and the item is expected to be absent.
        // The next test sets the key to true before launch to make it appear.
        compose.onNodeWithText("Fake call").assertDoesNotExist()
        waitFor("Add to favorites").performClick()
        // Favouriting is checked in the provider by polling STARRED for the returned id, not only
        // in the menu text.
        compose.waitUntil(5_000) { starred(bob) }
        longPress("Bob")
        waitFor("Remove from favorites")
        clickOnly("Delete")
        waitFor("Delete Contact")
        clickOnly("Delete")
        waitGone("Bob")
        compose.waitUntil(5_000) { !exists(bob) }
    }

    @Test
    fun fakeCallFromTheMenuIsPrefilledAndScheduled() {
        prefs { putBoolean("fake_call_in_context_menu", true) }
        DeviceStubs.addContact("Cleo", "5550003")
        openTab("Contacts")
        longPress("Cleo")
        waitFor("Fake call").performClick()
        waitFor("New fake call")
        waitFor("5550003")
        // performSemanticsAction calls the node's click handler directly, without a touch at the
        // node's position.
        compose.onNodeWithText("Add").performSemanticsAction(SemanticsActions.OnClick)
        // Reads the stored entries through the app's own PreferenceManager from the Koin
        // container, so the assertion covers what was persisted: exactly one entry, for Cleo.
        val entries = FakeCallManager.loadEntries(GlobalContext.get().get<PreferenceManager>())
        assertEquals(listOf("Cleo" to "5550003"), entries.map { it.displayName to it.phoneNumber })
    }

    @Test
    fun selectionBarSelectsSharesDeletesAndBackLeavesIt() {
        val ann = DeviceStubs.addContact("Ann", "5550010")
        val ben = DeviceStubs.addContact("Ben", "5550011")
        DeviceStubs.addContact("Cal", "5550012")
        openTab("Contacts")
        longPress("Ann")
        waitFor("Select").performClick()
        // In selection mode, tapping a row toggles it instead of opening details, so tapping Ben
        // raises the count from 1 to 2.
        waitFor("1 selected")
        compose.onNodeWithText("Ben").performClick()
        waitFor("2 selected")
        val menu = { item: String -> compose.onNodeWithContentDescription("More options").performClick(); waitFor(item).performClick() }
        // Select All covers all three contacts. Deselect All drops the count to 0 while selection
        // mode stays on, because the taps that follow still select rows.
        menu("Select All"); waitFor("3 selected")
        menu("Deselect All"); waitFor("0 selected")
        compose.onNodeWithText("Ann").performClick()
        compose.onNodeWithText("Ben").performClick()
        menu("Share")
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The expected text has one Name: number line per contact, Ann before Ben, joined by a
        // newline with no trailing newline.
        assertEquals("Ann: 5550010\nBen: 5550011", send.getStringExtra(Intent.EXTRA_TEXT))
        menu("Delete")
        waitFor("Delete 2 contacts?")
        clickOnly("Delete")
        waitGone("Ann"); waitGone("Ben")
        compose.waitUntil(5_000) { !exists(ann) && !exists(ben) }
        // After a confirmed bulk delete, selection mode has ended, so no Cancel control remains.
        compose.onNodeWithContentDescription("Cancel").assertDoesNotExist()
        longPress("Cal")
        waitFor("Select").performClick()
        waitFor("1 selected")
        // back() with one row selected leaves selection mode without deleting anything, and Cal is
        // still listed.
        back()
        waitGone("1 selected")
        waitFor("Cal")
    }

    @Test
    fun addContactButtonOpensTheSystemEditor() {
        openTab("Contacts")
        compose.onNodeWithContentDescription("Add contact").performClick()
        val editor = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT, editor.action)
        assertEquals(Contacts.CONTENT_URI, editor.data)
    }

    @Test
    fun horizontalFlingsSwitchToTheNeighbouringTabs() {
        DeviceStubs.addContact("Dan", "5550020")
        openTab("Contacts")
        // A fling of -800 from Contacts must reach Notes, which shows No Notes Yet. The test then
        // taps Contacts again, and a fling of +800 must reach Calls.
        fling("Dan", -800f)
        waitFor("No Notes Yet")
        compose.onNodeWithContentDescription("Contacts").performClick()
        fling("Dan", 800f)
        waitFor("Calls")
    }

    @Test
    fun flingRulesShortOrSlantedSwipesStayAndHiddenNotesWrapToFavorites() {
        // With the Notes tab hidden, the same -800 fling that reached Notes in the previous test
        // has to land on Favorites.
        prefs { putBoolean("tab_show_notes", false) }
        DeviceStubs.addContact("Eli", "5550030")
        openTab("Contacts")
        fling("Eli", -600f)                  // too short
        fling("Eli", -800f, dy = 160f)       // more than 1/5.5 vertical
        // Both rejected flings must leave Eli in place. 160/800 = 0.2 is above 1/5.5 ≈ 0.18, and
        // the 600 px fling falls short where the 800 px fling succeeds.
        compose.waitForIdle()
        waitFor("Eli")
        fling("Eli", -800f)
        waitFor("No favorites yet")
    }
}
