package com.evsavel.everdialer.by.svhp

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import com.evsavel.everdialer.by.svhp.controller.util.NoteManager
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.io.File

/**
 * Runs under Robolectric on a fixed 360x760 dp screen, so the layout doesn't depend on the default
 * device size.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class NotesScreenTest {
    /**
     * Read on every access rather than stored, so it always resolves the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Looked up on every access, so it always comes from the Koin context that is current at that
     * moment.
     */
    private val prefs get() = GlobalContext.get().get<PreferenceManager>()

    /**
     * Order 0 is the outermost rule, so it wraps both the seeding and the activity.
     */
    @get:Rule(order = 0) val koin = KoinStopRule()
    // Seeds contacts, notes and settings before the activity starts.
    @get:Rule(order = 1) val seed = object : ExternalResource() {
        override fun before() {
            // Granted up front so that contact and call log reads never stop at a permission
            // prompt.
            shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG)
            DeviceStubs.install()
            // A real 4x4 PNG in the cache dir gives the contact a photo file that can actually be
            // decoded.
            val photo = File(app.cacheDir, "alice.png").apply {
                outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            DeviceStubs.addContact("Alice", "+1 555-0100", photoUri = "file://${photo.absolutePath}")
            NoteManager.writeNote(app, "Alice", "+15550100", "Bring the keys")
            // Bob has no contact, so his note has no photo to find.
            NoteManager.writeNote(app, "Bob", "5550200", "Call back Monday")
            // Written before the activity starts, so these flags are already set when it first
            // reads them.
            listOf("first_launch_done", "telegram_shown").forEach { prefs.setBoolean(it, true) }
            prefs.setBoolean("auto_update_check", false)
        }
    }
    /**
     * Order 2 starts the activity only after the seed rule's before(), so the first screen already
     * sees the seeded data.
     */
    @get:Rule(order = 2) val rule = createAndroidComposeRule<MainActivity>()

    private fun openNotes() {
        rule.onNodeWithContentDescription("Notes").performClick()
        // The list may fill after the first frame, so waiting for a note's text avoids asserting
        // on an empty list.
        rule.waitUntil(5000) { rule.onAllNodesWithText("Bring the keys").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun notesListWithPhotoAndEditorSavesOnClose() {
        openNotes()
        rule.onNodeWithText("Call back Monday").assertExists()
        // Alice's number is stored formatted on the contact and plain on the note: the photo is still found.
        rule.waitUntil(5000) { rule.onAllNodesWithContentDescription("Alice").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Bring the keys").performClick()
        rule.waitUntil(5000) { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasSetTextAction()).performTextReplacement("Bring the spare keys")
        rule.onNodeWithText("Save & Close").performClick()
        // The button disappearing means the editor has closed, and only then is the saved file
        // checked.
        rule.waitUntil(5000) { rule.onAllNodesWithText("Save & Close").fetchSemanticsNodes().isEmpty() }
        assertEquals("Bring the spare keys", NoteManager.readNote(app, "Alice", "+15550100"))
        rule.onNodeWithText("Bring the spare keys").assertExists()
    }

    @Test fun emptyStateWhenNoNotes() {
        // The activity is already running, but the files are removed before the tab is opened, so
        // the tab loads no notes.
        NoteManager.getAllNotes(app).forEach { it.file.delete() }
        rule.onNodeWithContentDescription("Notes").performClick()
        rule.onNodeWithText("No Notes Yet").assertExists()
        rule.onNodeWithText("Notes taken during calls appear here").assertExists()
    }

    @Test fun longPressMenuSharesAndDeletesAfterConfirm() {
        openNotes()
        rule.onNodeWithText("Bring the keys").performTouchInput { longClick() }
        rule.onNodeWithText("Share").performClick()
        // Share starts a chooser, and the note's own intent travels inside it as EXTRA_INTENT.
        val chooser = shadowOf(app).nextStartedActivity
        @Suppress("DEPRECATION") val sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Note: Alice", sent.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("Bring the keys", sent.getStringExtra(Intent.EXTRA_TEXT))

        rule.onNodeWithText("Call back Monday").performTouchInput { longClick() }
        rule.onNodeWithText("Delete").performClick()
        rule.onNodeWithText("Cancel").performClick()
        // Cancel must leave both seeded notes on disk.
        assertEquals(2, NoteManager.getAllNotes(app).size)
        rule.onNodeWithText("Call back Monday").performTouchInput { longClick() }
        rule.onNodeWithText("Delete").performClick()
        // The first "Delete" was the menu item and this one is the dialog's confirm button.
        rule.onNodeWithText("Delete").performClick()
        assertEquals(listOf("Alice"), NoteManager.getAllNotes(app).map { it.contactName })
        rule.onNodeWithText("Call back Monday").assertDoesNotExist()
    }

    @Test fun selectionModeDeletesOnlyTheChosenNotes() {
        NoteManager.writeNote(app, "Carol", "5550300", "Keep me")
        openNotes()
        rule.onNodeWithText("Bring the keys").performTouchInput { longClick() }
        // Select enters selection mode with the long-pressed note already counted.
        rule.onNodeWithText("Select").performClick()
        rule.onNodeWithText("1 selected").assertExists()
        // In selection mode a tap toggles instead of opening the editor.
        rule.onNodeWithText("Call back Monday").performClick()
        rule.onNodeWithText("2 selected").assertExists()
        // Gives an editor that was wrongly opened time to appear before the check below.
        rule.mainClock.advanceTimeBy(500)
        rule.onNodeWithText("Save & Close").assertDoesNotExist()
        rule.onNodeWithContentDescription("Delete selected").performClick()
        rule.onNodeWithText("Delete Selected").performClick()
        assertEquals(listOf("Carol"), NoteManager.getAllNotes(app).map { it.contactName })
        rule.onNodeWithText("Notes").assertExists()
        rule.onNodeWithText("Keep me").assertExists()
    }

    @Test fun hideNotesTurnsTheTabOffAndLeaves() {
        openNotes()
        // The overflow button is the only unlabeled button on the screen.
        rule.onNode(hasClickAction() and SemanticsMatcher("unlabeled") {
            SemanticsProperties.ContentDescription !in it.config && SemanticsProperties.Text !in it.config
        }).performClick()
        rule.onNodeWithText("Hide Notes").performClick()
        rule.waitForIdle()
        // The default is true, so reading false proves the pref was written.
        assertFalse(prefs.getBoolean("tab_show_notes", true))
        rule.onNodeWithText("Bring the keys").assertDoesNotExist()
        rule.onNodeWithContentDescription("Notes").assertDoesNotExist()
    }
}
