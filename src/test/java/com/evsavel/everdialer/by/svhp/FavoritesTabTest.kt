/*
 * Tests the favourites tab under Robolectric at two levels. FavoritesTabTest drives the whole app
 * through helpers it inherits: it seeds starred contacts and preferences, then checks card order,
 * tap-to-call, drag reordering, the card menu, bulk removal and the left swipe to Notes.
 * FavoritesGridTapTest renders FavoriteCardContent tiles directly inside MainActivity and hands
 * every tile the same state holders it keeps as fields, so a test can read back what a tap, long
 * press or drag wrote into them. A proxy navigator records each route instead of changing screens.
 */
package com.evsavel.everdialer.by.svhp

import android.Manifest
import androidx.activity.compose.setContent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.click
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import com.evsavel.everdialer.by.svhp.controller.ContactsViewModel
import com.evsavel.everdialer.by.svhp.controller.util.FakeCallManager
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.modal.data.Contact
import com.evsavel.everdialer.by.svhp.view.screen.FavoriteCardContent
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.ramcosta.composedestinations.spec.Direction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.DeviceStubs
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class FavoritesTabTest : ContactsAppTest() {
    /**
     * Vertical centre of the node, in root coordinates; a smaller value means higher on screen, so
     * comparing top() results gives the on-screen order.
     */
    private fun top(text: String) = waitFor(text).fetchSemanticsNode().boundsInRoot.center.y
    private fun savedOrder() = app.getSharedPreferences("everdialer_settings", 0).getString("favorites_order", "")

    @Test
    fun listsStarredInSavedOrderTapCallsAndDragOntoAnotherCardReordersAndSaves() {
        // addContact returns the contact id, which is the token stored in favorites_order.
        val amy = DeviceStubs.addContact("Amy", "5556001", starred = true)
        val ben = DeviceStubs.addContact("Ben", "5556002", starred = true)
        val cat = DeviceStubs.addContact("Cat", "5556003", starred = true)
        DeviceStubs.addContact("Dee", "5556004")
        // Ben is left out of the saved order so the test can check where unsaved favourites are
        // placed.
        prefs { putString("favorites_order", "$cat,$amy") }
        openTab("Favourites")
        // Saved ids first in their order, unsaved favourites after; non-favourites not at all.
        assertTrue(top("Cat") < top("Amy") && top("Amy") < top("Ben"))
        // Dee is not starred, so she must not appear on the tab at all.
        compose.onNodeWithText("Dee").assertDoesNotExist()
        waitFor("Amy").performClick()
        // A tap on a card dials its number; polling covers a call that is recorded after the click
        // returns.
        compose.waitUntil(5_000) { lastCalled() == "5556001" }
        // Long-press Ben and drop it on Cat: Ben takes Cat's place.
        val dy = top("Cat") - top("Ben")
        // Holding for 1,000 ms of event time makes it a long press; four moves of dy/4, each 50 ms
        // apart, carry Ben onto Cat gradually. For example, dy = -200 px gives four steps of -50
        // px.
        waitFor("Ben").performTouchInput {
            down(center); advanceEventTime(1_000)
            repeat(4) { moveBy(Offset(0f, dy / 4)); advanceEventTime(50) }
            up()
        }
        // Cat, Amy, Ben becomes Ben, Cat, Amy: Ben takes Cat's slot and the others shift down by
        // one.
        compose.waitUntil(5_000) { savedOrder() == "$ben,$cat,$amy" }
        assertTrue(top("Ben") < top("Cat") && top("Cat") < top("Amy"))
    }

    @Test
    fun cardMenuAddsAFakeCallRemovesAndSelectionRemovesSeveralAfterConfirmation() {
        // Shows the Fake call entry in the card's long-press menu.
        prefs { putBoolean("fake_call_in_context_menu", true) }
        // ids keeps the Amy, Ben, Cat, Dan order, so ids[0] is Amy.
        val ids = listOf("Amy", "Ben", "Cat", "Dan").map { DeviceStubs.addContact(it, "555700${it.length}", starred = true) }
        openTab("Favourites")
        waitFor("Amy").performTouchInput { longClick() }
        waitFor("Fake call").performClick()
        waitFor("New fake call")
        // Invokes the Add node's click action through semantics rather than a simulated touch.
        compose.onNodeWithText("Add").performSemanticsAction(SemanticsActions.OnClick)
        // Exactly one fake-call entry is stored, and it carries Amy's name.
        assertEquals(listOf("Amy"), FakeCallManager.loadEntries(GlobalContext.get().get<PreferenceManager>()).map { it.displayName })
        waitFor("Amy").performTouchInput { longClick() }
        waitFor("Remove from favorites").performClick()
        waitGone("Amy")
        // Checks the contact itself is unstarred, not just that its card is gone.
        compose.waitUntil(5_000) { !starred(ids[0]) }
        // Selection: Back leaves it; then select two, Select all, Remove after the confirmation.
        waitFor("Ben").performTouchInput { longClick() }
        waitFor("Select").performClick()
        waitFor("1 selected")
        // Back only leaves selection mode, so nothing is removed and Ben's card stays.
        back()
        waitGone("1 selected")
        waitFor("Ben").performTouchInput { longClick() }
        waitFor("Select").performClick()
        waitFor("Cat").performClick()
        waitFor("2 selected")
        // Select all covers all three remaining cards (Ben, Cat and Dan), which raises the count
        // from 2 to 3.
        compose.onNodeWithContentDescription("Select all").performClick()
        waitFor("3 selected")
        compose.onNodeWithContentDescription("Remove").performClick()
        waitFor("Remove 3 from favorites?")
        // This is the dialog's text button; the toolbar icon with the same label was found by
        // content description.
        compose.onNodeWithText("Remove").performClick()
        waitFor("No favorites yet")
        // Amy is already unstarred, so this asserts that every one of the four contacts lost its
        // star.
        compose.waitUntil(5_000) { ids.none(::starred) }
    }

    @Test
    fun swipeLeftOpensNotesOnlyWhileTheNotesTabIsShown() {
        // With the Notes tab hidden, a left fling (negative distance) must leave Favourites in
        // place.
        prefs { putBoolean("tab_show_notes", false) }
        openTab("Favourites")
        fling("No favorites yet", -400f)
        compose.waitForIdle()
        waitFor("No favorites yet")
        prefs { putBoolean("tab_show_notes", true) }
        // The tab is left and re-entered after the preference changes; the next fling then reaches
        // Notes.
        compose.onNodeWithContentDescription("Contacts").performClick()
        compose.onNodeWithContentDescription("Favourites").performClick()
        fling("No favorites yet", -400f)
        waitFor("No Notes Yet")
        // Notes opens as its own tab: the Favourites tab still shows the favourites afterwards.
        compose.onNodeWithContentDescription("Calls").performClick()
        compose.onNodeWithContentDescription("Favourites").performClick()
        waitFor("No favorites yet")
    }
}

/** The favourites-grid tile's tap ([com.evsavel.everdialer.by.svhp.view.screen.ContactTapAction]). */
@RunWith(RobolectricTestRunner::class)
class FavoritesGridTapTest {
    /**
     * Order 0 makes this rule wrap the compose rule, so it runs before that rule's setup and after
     * its teardown.
     */
    @get:Rule(order = 0) val koin = KoinStopRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    private lateinit var activity: MainActivity
    private val routes = mutableListOf<String>()
    /**
     * navigate records the Direction's route and returns null; equals is identity; hashCode is 0;
     * every other method returns the string "navigator".
     */
    private val navigator = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(DestinationsNavigator::class.java)) { p, m, a ->
        when (m.name) {
            "navigate" -> routes.add((a[0] as Direction).route).let { null }
            "equals" -> p === a[0]
            "hashCode" -> 0
            else -> "navigator"
        }
    } as DestinationsNavigator
    private val pending = mutableStateOf<String?>(null)
    private val picker = mutableStateOf(false)
    private val selecting = mutableStateOf(false)
    private val selected = mutableStateOf(emptySet<String>())
    // The drag state that the grid shares between its tiles.
    private val dragged = mutableStateOf<String?>(null)
    private val dragOffset = mutableStateOf(Offset.Zero)
    private val bounds = mutableStateMapOf<String, Rect>()
    private val finger = mutableStateOf<Offset?>(null)
    private val expectedCenter = mutableStateOf<Offset?>(null)
    private val lastSwap = mutableStateOf<String?>(null)
    private val order = mutableStateListOf<Contact>()
    private val prefs get() = GlobalContext.get().get<PreferenceManager>()
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The tiles are laid out by iterating contacts, not order, so a swap changes order but leaves
     * each tile in its cell. Every tile gets the same state objects, as the grid shares them.
     */
    private fun showTiles(vararg contacts: Contact) {
        val vm = GlobalContext.get().get<ContactsViewModel>()
        // The getter looks up Koin on each call; the local resolves it once for the composition to
        // capture.
        val prefs = prefs
        order.addAll(contacts)
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it; it.setContent {
            // The result callback is empty; the test checks the permission request through the
            // activity shadow.
            val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {}
            Row {   // grid cells
                contacts.forEach { c -> Box(Modifier.width(120.dp)) {
                    FavoriteCardContent(
                        c, vm, navigator, LocalContext.current, prefs, launcher, selected, selecting, dragged, dragOffset,
                        bounds, finger, expectedCenter, lastSwap, order, 0, pending, picker
                    ).invoke()
                } }
            }
        } }
    }

    /**
     * Number of the latest outgoing call the shadow TelecomManager recorded, or null if none.
     */
    private fun lastCalled() =
        shadowOf(app.getSystemService(android.telecom.TelecomManager::class.java)).allOutgoingCalls.lastOrNull()?.address?.schemeSpecificPart

    @Test
    fun tapCallsTheFirstNumberAndOpensDetailsWhenDirectCallIsOff() {
        // With both permissions granted and direct_call_on_tap not yet set, the first tap places
        // the call.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE)
        showTiles(Contact("7", "Gil", listOf("5558001", "5558002")))
        compose.onNodeWithText("Gil").performTouchInput { click() }
        compose.waitUntil(5_000) { lastCalled() == "5558001" }
        prefs.setBoolean("direct_call_on_tap", false)
        compose.onNodeWithText("Gil").performTouchInput { click() }
        compose.waitUntil(5_000) { routes.isNotEmpty() }
        // single() also proves exactly one navigation happened; substringBefore drops any query
        // arguments, leaving the contact id 7.
        assertEquals("contact_details_screen/7", routes.single().substringBefore('?'))
    }

    @Test
    fun withoutCallPermissionTheNumberWaitsAndNumberlessContactsOpenDetails() {
        // Ida has no phone numbers, so her tap can only open details.
        showTiles(Contact("8", "Hal", listOf("5558003")), Contact("9", "Ida"))
        compose.onNodeWithText("Ida").performTouchInput { click() }
        compose.waitUntil(5_000) { routes.isNotEmpty() }
        assertEquals("contact_details_screen/9", routes.single().substringBefore('?'))
        compose.onNodeWithText("Hal").performTouchInput { click() }
        compose.waitUntil(5_000) { pending.value == "5558003" }
        // Without CALL_PHONE, the tap asks for it and parks the number in pending instead of
        // calling.
        assertTrue(Manifest.permission.CALL_PHONE in shadowOf(activity).lastRequestedPermission.requestedPermissions)
        assertNull(lastCalled())
        assertFalse(picker.value)
    }

    @Test
    fun menuSelectStartsSelectionWithCheckboxesAndTapsThenToggle() {
        showTiles(Contact("8", "Hal", listOf("5558003")), Contact("9", "Ida"))
        compose.onNodeWithText("Hal").performTouchInput { longClick() }
        compose.onNodeWithText("Select").performClick()
        // Two toggleable nodes mean one checkbox per tile.
        compose.waitUntil(5_000) { compose.onAllNodes(isToggleable()).fetchSemanticsNodes().size == 2 }
        compose.onNodeWithText("Ida").performTouchInput { click() }
        // Selecting from the menu adds Hal (8); the tap on Ida adds 9 instead of navigating.
        compose.waitUntil(5_000) { selected.value == setOf("8", "9") }
        assertTrue(selecting.value && routes.isEmpty())
    }

    @Test
    fun aDragSwapsOnlyOverAnotherTileAndKeepsTheTileUnderTheFinger() {
        showTiles(Contact("8", "Hal", listOf("5558003")), Contact("9", "Ida"))
        val hal = compose.onNodeWithText("Hal")
        // Where the finger holds the tile: finger minus the tile's cell centre and its offset.
        val grip = { finger.value!! - expectedCenter.value!! - dragOffset.value }
        // Tiles are 120 px wide: 30 px right stays inside Hal's own tile.
        hal.performTouchInput { down(center); advanceEventTime(1_000); repeat(3) { moveBy(Offset(10f, 0f)); advanceEventTime(50) } }
        // A 30 px move stays inside Hal's own tile, so no swap happens yet.
        assertEquals(listOf("Hal", "Ida"), order.map { it.name })
        val before = grip()
        // 100 px more is over Ida: the tiles swap, and Hal stays where the finger holds it.
        hal.performTouchInput { moveBy(Offset(100f, 0f)) }
        compose.waitForIdle()
        assertEquals(listOf("Ida", "Hal"), order.map { it.name })
        // Allowing 1 px of error, the grip is unchanged after the swap, so the tile's offset
        // absorbed the change of cell centre.
        assertEquals(0f, (grip() - before).getDistance(), 1f)
        hal.performTouchInput { up() }
    }
}
