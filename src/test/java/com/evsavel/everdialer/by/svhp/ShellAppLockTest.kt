/*
 * Launches the main activity with app-lock preferences and checks the lock dialog. It covers a
 * wrong PIN and then the right one, cancelling the password dialog, and no dialog at all when app
 * lock is off. The private lock helper writes the lock type, the app-lock flag and both stored
 * secrets before launch, so each test only picks the type.
 */
package com.evsavel.everdialer.by.svhp

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShellAppLockTest {
    @get:Rule(order = 0) val koin = KoinStopRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private fun lock(type: String) = launchShell {
        setString("biometrics_type", type)
        setBoolean("biometrics_app_lock", true)
        setString("biometrics_pin", "1234")
        setString("biometrics_password", "secret")
    }

    @Test
    fun pinUnlocksOnlyWithTheRightCode() {
        // The stored PIN is 1234. Entering 0000 must show the error and keep the dialog open;
        // replacing the text with 1234 must then remove the dialog.
        lock("pin")
        compose.onNodeWithText("Enter PIN").assertExists()
        compose.onNode(hasSetTextAction()).performTextInput("0000")
        compose.onNodeWithText("Unlock").performClick()
        compose.onNodeWithText("Incorrect PIN").assertExists()
        compose.onNodeWithText("Enter PIN").assertExists()

        compose.onNode(hasSetTextAction()).performTextReplacement("1234")
        compose.onNodeWithText("Unlock").performClick()
        compose.onNodeWithText("Enter PIN").assertDoesNotExist()
    }

    @Test
    fun dismissingThePasswordDialogClosesTheApp() {
        var activity: MainActivity? = null
        // The activity is captured through onActivity so that isFinishing can be read after Cancel
        // is clicked.
        lock("password").onActivity { activity = it }
        compose.onNodeWithText("Enter Password").assertExists()
        compose.onNodeWithText("Cancel").performClick()
        assertTrue(activity!!.isFinishing)
    }

    @Test
    fun lockTypeWithoutAppLockShowsNoDialog() {
        // A lock type alone is not enough: with biometrics_app_lock false, no PIN dialog appears
        // and the activity keeps running. finishing starts as true, so the assertion fails if
        // onActivity never runs.
        val scenario = launchShell { setString("biometrics_type", "pin"); setBoolean("biometrics_app_lock", false) }
        compose.onNodeWithText("Enter PIN").assertDoesNotExist()
        var finishing = true
        scenario.onActivity { finishing = it.isFinishing }
        assertFalse(finishing)
    }
}
