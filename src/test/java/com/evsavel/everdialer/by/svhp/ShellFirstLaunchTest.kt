/*
 * Follows the first-launch flow of the main activity: the welcome dialog, the default-dialer role
 * request and the Telegram prompt. Preference flags record which steps have been shown. Each test
 * switches the automatic update check off before launching, and startedIntent reads the next
 * activity the launched MainActivity started.
 */
package com.evsavel.everdialer.by.svhp

import android.app.role.RoleManager
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShellFirstLaunchTest {
    @get:Rule(order = 0) val koin = KoinStopRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    /**
     * Reads on the main thread through onActivity and returns null if nothing was started. Each
     * call consumes the intent it returns.
     */
    private fun startedIntent(scenario: ActivityScenario<MainActivity>): Intent? {
        var next: Intent? = null
        scenario.onActivity { next = shadowOf(it).nextStartedActivity }
        return next
    }

    @Test
    fun welcomeThenDialerRoleThenTelegramOnlyOnce() {
        shellPrefs().setBoolean("auto_update_check", false)
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Welcome").assertExists()
        compose.onNodeWithText("Continue").performClick()

        assertTrue(shellPrefs().getBoolean("first_launch_done", false))
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, startedIntent(scenario)?.action)
        compose.onNodeWithText("Welcome").assertDoesNotExist()
        compose.onNodeWithText("Not now").performClick()
        assertTrue(shellPrefs().getBoolean("telegram_shown", false))

        // Both flags persist across recreation, so neither the welcome dialog nor the Telegram
        // prompt may return.
        scenario.recreate()
        compose.waitForIdle()
        compose.onNodeWithText("Welcome").assertDoesNotExist()
        compose.onNodeWithText("Join our Telegram channel").assertDoesNotExist()
    }

    @Test
    fun laterLaunchShowsTelegramUntilJoined() {
        // first_launch_done skips the welcome dialog, but telegram_shown is unset, so the prompt
        // appears. Join must open a link with the expected host and set telegram_shown, after
        // which the prompt is gone.
        shellPrefs().apply { setBoolean("auto_update_check", false); setBoolean("first_launch_done", true) }
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Welcome").assertDoesNotExist()
        compose.onNodeWithText("Join").performClick()

        assertEquals("t.me", startedIntent(scenario)?.data?.host)
        assertTrue(shellPrefs().getBoolean("telegram_shown", false))
        compose.onNodeWithText("Join our Telegram channel").assertDoesNotExist()
    }
}
