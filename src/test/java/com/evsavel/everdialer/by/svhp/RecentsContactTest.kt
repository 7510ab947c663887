package com.evsavel.everdialer.by.svhp

import android.provider.CallLog.Calls
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Contacts
import android.provider.ContactsContract.Data
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.DeviceStubs

@RunWith(RobolectricTestRunner::class)
class RecentsContactTest : RecentsAppTest() {
    private val now = System.currentTimeMillis()

    /** Opens the details of the newest call's contact from the Calls tab (tap opens details). */
    private fun openDetails(rowText: String) {
        // Must be set before launch(), which starts the activity that reads it.
        setPref("direct_call_on_tap", false)
        launch()
        waitFor(rowText).performClick()
        waitFor("Recent Activity")
    }

    /**
     * The DATA1 values of one kind of data row for the contact: the display name for name rows and
     * the address for email rows.
     */
    private fun dataOf(id: String, mime: String): List<String> = app.contentResolver.query(
        Data.CONTENT_URI, arrayOf(Data.DATA1), "${Data.CONTACT_ID}=? AND ${Data.MIMETYPE}=?", arrayOf(id, mime), null
    )!!.use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }

    /**
     * False when the contact has no row at all.
     */
    private fun starred(id: String): Boolean = app.contentResolver.query(
        Contacts.CONTENT_URI, arrayOf(Contacts.STARRED), "${Contacts._ID}=?", arrayOf(id), null
    )!!.use { it.moveToFirst() && it.getInt(0) == 1 }

    @Test
    fun detailsShowTheContactCallsItsNumberTogglesFavouriteAndListRecentActivity() {
        val id = DeviceStubs.addContact("Eve", "5552000")
        // Four calls at now, now-1, now-2 and now-3, so the card shows fewer than exist.
        repeat(4) { DeviceStubs.addCall("5552000", Calls.INCOMING_TYPE, now - it, 20, name = "Eve") }
        openDetails("Eve")
        compose.onNodeWithText("5552000").performClick()
        compose.waitUntil { lastCalled() == "5552000" }
        compose.onNodeWithContentDescription("Favorite").performClick()
        compose.waitUntil(5_000) { starred(id) }
        // At most three calls in the card, and a way to the rest.
        assertEquals(3, compose.onAllNodesWithText("Incoming").fetchSemanticsNodes().size)
        compose.onNodeWithText("View all").performClick()
        compose.waitUntil { compose.onAllNodesWithText("Incoming").fetchSemanticsNodes().size == 4 }
    }

    @Test
    fun callLogDetailListsEveryCallOfAnUnknownNumber() {
        listOf(Calls.INCOMING_TYPE, Calls.OUTGOING_TYPE, Calls.MISSED_TYPE, Calls.OUTGOING_TYPE, Calls.INCOMING_TYPE)
            .forEachIndexed { i, type -> DeviceStubs.addCall("5553000", type, now - i) }
        DeviceStubs.addCall("5559999", Calls.MISSED_TYPE, now - 10)
        openDetails("5553000")
        compose.onNodeWithText("Add to contacts").assertExists()
        compose.onNodeWithText("View all").performClick()
        compose.waitUntil { compose.onAllNodesWithText("Outgoing").fetchSemanticsNodes().size == 2 }
        assertEquals(2, compose.onAllNodesWithText("Incoming").fetchSemanticsNodes().size)
        assertEquals(1, compose.onAllNodesWithText("Missed").fetchSemanticsNodes().size)
    }

    @Test
    fun editSavesNameAndEmailBackLeavesUnsavedAndDeleteRemovesTheContact() {
        val id = DeviceStubs.addContact("Finn", "5554000")
        DeviceStubs.addCall("5554000", Calls.INCOMING_TYPE, now, name = "Finn")
        openDetails("Finn")
        compose.onNodeWithContentDescription("Edit").performClick()
        waitFor("Edit Contact")
        // Waits until the form is filled with the current name, so the replacement below isn't
        // overwritten by the load.
        compose.waitUntil { compose.onAllNodes(hasSetTextAction() and hasText("Finn")).fetchSemanticsNodes().isNotEmpty() }
        // Field 0 holds the name and field 2 takes the email; field 1 is left as it is.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("Finnegan")
        compose.onAllNodes(hasSetTextAction())[2].performTextInput("finn@example.org")
        compose.onNodeWithText("Save").performClick()
        // The batch is applied off the main thread: wait for all of it.
        compose.waitUntil(5_000) {
            dataOf(id, StructuredName.CONTENT_ITEM_TYPE) == listOf("Finnegan") && dataOf(id, Email.CONTENT_ITEM_TYPE) == listOf("finn@example.org")
        }
        waitFor("Recent Activity")
        // Back leaves without saving.
        compose.onNodeWithContentDescription("Edit").performClick()
        waitFor("Edit Contact")
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("Nobody")
        compose.onNodeWithContentDescription("Back").performClick()
        waitFor("Recent Activity")
        // The discarded "Nobody" edit must not reach the provider.
        assertEquals(listOf("Finnegan"), dataOf(id, StructuredName.CONTENT_ITEM_TYPE))
        // Delete asks, removes the contact and leaves its details too.
        compose.onNodeWithContentDescription("Edit").performClick()
        waitFor("Delete contact").performClick()
        waitFor("Delete contact?")
        compose.onNodeWithText("Delete").performClick()
        // A query by the id returns no rows once the contact is gone.
        compose.waitUntil(5_000) { app.contentResolver.query(Contacts.CONTENT_URI, null, "${Contacts._ID}=?", arrayOf(id), null)!!.use { it.count == 0 } }
        // "Call Time" shows that the app is back on the Calls tab.
        waitFor("Call Time")
        assertTrue(compose.onAllNodesWithText("Recent Activity").fetchSemanticsNodes().isEmpty())
    }
}
