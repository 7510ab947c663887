/*
 * Robolectric tests of the app's data layer and first screens: the contacts and call-log
 * ViewModels against stubbed device providers, live preference changes in MainActivity, today's
 * call totals on the Calls tab, and note storage. setUp gives each test stubbed providers, contact
 * and call-log permissions and first-run settings before the test adds its own rows. The
 * ViewModels load on a background dispatcher and publish on the main looper. Assertions on their
 * state therefore go through idleUntil, which pumps that looper until the expected value appears.
 */
package com.evsavel.everdialer.by.svhp

import android.Manifest
import android.app.Application
import android.os.Looper
import android.provider.CallLog.Calls
import android.provider.ContactsContract
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import com.evsavel.everdialer.by.svhp.controller.CallLogViewModel
import com.evsavel.everdialer.by.svhp.controller.ContactsViewModel
import com.evsavel.everdialer.by.svhp.controller.util.NoteManager
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.modal.data.CallLogFilter
import com.evsavel.everdialer.by.svhp.modal.interface_.IContactsRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.DeviceStubs

/** Runs the main looper until [cond] holds (the ViewModels load on IO and publish on main). */
internal fun idleUntil(cond: () -> Boolean) {
    // Polls for at most 5000 ms, running queued main-looper work and sleeping 10 ms between
    // rounds. A condition that never holds fails with the message below after roughly 500 rounds
    // instead of hanging the run.
    val end = System.currentTimeMillis() + 5000
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "condition not met in time" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Settings the first run would otherwise answer with dialogs, and no update check. */
internal fun quietStart(prefs: PreferenceManager) {
    prefs.setBoolean("first_launch_done", true)
    prefs.setBoolean("telegram_shown", true)
    prefs.setBoolean("auto_update_check", false)
}

@RunWith(RobolectricTestRunner::class)
class CoreDataTest {
    /**
     * The Koin rule has order 0, so it wraps the Compose rule and sees each test from outside it.
     */
    @get:Rule(order = 0) val koin = KoinStopRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A getter, so the PreferenceManager is fetched from Koin's global context on every use rather
     * than once when the test object is built.
     */
    private val prefs get() = GlobalContext.get().get<PreferenceManager>()

    @Before fun setUp() {
        // All of setUp runs before any test body, so screens and ViewModels created in a test see
        // the stubbed providers, the granted permissions and the quiet-start settings.
        DeviceStubs.install()
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
        )
        quietStart(prefs)
    }

    // A setting written while MainActivity is open changes it at once (tab_show_notes hides the tab).
    @Test fun settingIsSeenAtOnceByOpenScreens() {
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithContentDescription("Notes").assertExists()
        // The write runs once the UI is idle. The next assertion expects the Notes tab to be gone
        // without relaunching the activity.
        compose.runOnIdle { prefs.setBoolean("tab_show_notes", false) }
        compose.onNodeWithContentDescription("Notes").assertDoesNotExist()
    }

    // Contacts load with numbers, photo and star; favourite, delete and number lookup reach the provider.
    @Test fun contactsLoadToggleDeleteAndLookUp() {
        // Ann gets three numbers, two of them the same number in different formats, plus a photo.
        // Bob has no number but is starred.
        val ann = DeviceStubs.addContact("Ann", "+1 555 0100", "+15550100", "555 0199", photoUri = "content://p/1")
        val bob = DeviceStubs.addContact("Bob", starred = true)
        val vm = ContactsViewModel(app, GlobalContext.get().get(), GlobalContext.get().get())
        // Loading is asynchronous, so the test waits until both contacts are published before
        // destructuring the list.
        idleUntil { vm.allContacts.value.size == 2 }
        val (a, b) = vm.allContacts.value
        // The destructuring relies on the list coming back with Ann first and Bob second.
        assertEquals(listOf(ann, "Ann", "content://p/1", false), listOf(a.id, a.name, a.photoUri, a.isFavorite))
        // the same number in two formats is listed once; a contact without numbers is listed too
        assertEquals(listOf("+1 555 0100", "555 0199"), a.phoneNumbers)
        assertEquals(listOf(bob, true, emptyList<String>()), listOf(b.id, b.isFavorite, b.phoneNumbers))

        // toggleFavorite updates the in-memory list at once, which the next line checks without
        // waiting. The provider's STARRED column changes later, hence the poll for 1.
        vm.toggleFavorite(a)
        assertEquals(true, vm.allContacts.value.first().isFavorite)
        idleUntil { starred(ann) == 1 }
        // Deletion also drops Bob from the list immediately. The provider row goes later, which
        // starred reports as null.
        vm.deleteContact(bob)
        assertEquals(listOf(ann), vm.allContacts.value.map { it.id })
        idleUntil { starred(bob) == null }

        val repo = GlobalContext.get().get<IContactsRepository>()
        runBlocking {
            // The lookup ignores formatting: "(555) 0199" finds Ann through her "555 0199" number,
            // while a number nobody has gives null.
            assertEquals(ann, repo.getContactByNumber("(555) 0199")?.id)
            assertNull(repo.getContactByNumber("555 0777"))
        }
    }

    // The call log loads newest first with its contact, filters by chip, and deletes by "number|date".
    @Test fun callLogLoadsFiltersAndDeletes() {
        // Ann's number is stored with a space but the incoming call below has none, so its contact
        // match depends on comparing digits.
        val ann = DeviceStubs.addContact("Ann", "555 0100")
        DeviceStubs.addCall("5550100", Calls.INCOMING_TYPE, date = 3000, duration = 60)
        DeviceStubs.addCall("555 0200", Calls.OUTGOING_TYPE, date = 2000)
        DeviceStubs.addCall("555 0300", Calls.MISSED_TYPE, date = 1000)
        // Dates run 3000, 2000, 1000, 500, so newest-first order equals insertion order. The
        // externally answered call is expected under Incoming along with the incoming one.
        DeviceStubs.addCall("555 0400", Calls.ANSWERED_EXTERNALLY_TYPE, date = 500)
        val vm = CallLogViewModel(app, GlobalContext.get().get())
        idleUntil { !vm.isLoading.value }
        assertEquals(listOf(3000L, 2000L, 1000L, 500L), vm.allLogs.value.map { it.date })
        // Only the first call matches a contact; the outgoing 555 0200 call has a null contactId.
        assertEquals(listOf(ann, null), vm.allLogs.value.take(2).map { it.contactId })
        val expected = mapOf(
            CallLogFilter.All to listOf(3000L, 2000L, 1000L, 500L), CallLogFilter.Missed to listOf(1000L),
            CallLogFilter.Outgoing to listOf(2000L), CallLogFilter.Incoming to listOf(3000L, 500L),
        )
        // Each filter is applied in turn and waited on, because filteredLogs changes
        // asynchronously after setFilter.
        expected.forEach { (f, dates) ->
            vm.setFilter(f)
            idleUntil { vm.filteredLogs.value.map { it.date } == dates }
        }
        // The first key matches the outgoing call exactly. The second has date 999 against the
        // stored 1000, so it matches nothing. Only one row goes, leaving three.
        vm.deleteLogs(setOf("555 0200|2000", "555 0300|999"))
        idleUntil { vm.allLogs.value.size == 3 }
        assertEquals(listOf(3000L, 1000L, 500L), vm.allLogs.value.map { it.date })
    }

    // The Calls tab shows today's counts and talk time (older calls left out).
    @Config(qualifiers = "w600dp-h1000dp")
    @Test fun callsTabShowsTodaysCountsAndTalkTime() {
        // Three calls are a few seconds old and one is two days old (86_400_000 ms per day).
        // Today's talk time is 200 + 45 = 245 s, shown as "4m 5s"; counting the old call too would
        // give 1244 s. The "3" is today's number of calls.
        val now = System.currentTimeMillis()
        DeviceStubs.addCall("555 0100", Calls.INCOMING_TYPE, now - 1000, duration = 200)
        DeviceStubs.addCall("555 0200", Calls.OUTGOING_TYPE, now - 2000, duration = 45)
        DeviceStubs.addCall("555 0300", Calls.MISSED_TYPE, now - 3000)
        DeviceStubs.addCall("555 0400", Calls.INCOMING_TYPE, now - 2 * 86_400_000L, duration = 999)
        ActivityScenario.launch(MainActivity::class.java)
        // Waits up to 5 s for the talk-time text, because the log loads asynchronously after
        // launch.
        compose.waitUntil(5000) { compose.onAllNodesWithText("4m 5s").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("3").assertExists()
    }

    // A note written for a contact and number is read back and listed; a blank note removes it.
    @Test fun notesAreWrittenReadAndListed() {
        // One note has both a name and a number, one has a blank name and one has a blank number,
        // and getAllNotes must keep all three.
        NoteManager.writeNote(app, "Ann", "+1 555-0100", "call back\nabout the car")
        NoteManager.writeNote(app, "", "555 0200", "second")
        NoteManager.writeNote(app, "Nobody", "", "no number")
        assertEquals("call back\nabout the car", NoteManager.readNote(app, "Ann", "+1 555-0100"))
        // The same contact with a different number finds no note, and readNote returns an empty
        // string, not null.
        assertEquals("", NoteManager.readNote(app, "Ann", "555 0999"))
        val notes = NoteManager.getAllNotes(app)
        assertEquals(setOf(Triple("Ann", "+1 555-0100", "call back\nabout the car"), Triple("", "555 0200", "second"),
            Triple("Nobody", "", "no number")), notes.map { Triple(it.contactName, it.phoneNumber, it.content) }.toSet())
        // Writing only spaces over an existing note deletes it, so the list drops from three
        // entries to two.
        NoteManager.writeNote(app, "", "555 0200", "  ")
        assertEquals(2, NoteManager.getAllNotes(app).size)
    }

    /**
     * Returns the STARRED flag of the contact row with this id, or null when the query finds no
     * row; the delete check uses that null to see the removal.
     */
    private fun starred(id: String): Int? = app.contentResolver.query(
        ContactsContract.Contacts.CONTENT_URI, arrayOf(ContactsContract.Contacts.STARRED), "_id=?", arrayOf(id), null,
    )?.use { if (it.moveToFirst()) it.getInt(0) else null }
}
