package com.evsavel.everdialer.by.svhp

import android.Manifest
import android.telecom.TelecomManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.DeviceStubs

@RunWith(RobolectricTestRunner::class)
class SearchScreenTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @get:Rule(order = 0) val koin = KoinStopRule()
    @get:Rule(order = 1) val seed = object : ExternalResource() {
        override fun before() {
            shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE)
            DeviceStubs.install()
            DeviceStubs.addContact("Alice Stone", "+1 555-0100")
            DeviceStubs.addContact("Alex Moor", "0333")
            DeviceStubs.addContact("Bob", "555 0200")
            val prefs = GlobalContext.get().get<PreferenceManager>()
            listOf("first_launch_done", "telegram_shown").forEach { prefs.setBoolean(it, true) }
            prefs.setBoolean("auto_update_check", false)
        }
    }
    @get:Rule(order = 2) val rule = createAndroidComposeRule<MainActivity>()

    private fun search(q: String) {
        rule.onNode(hasSetTextAction()).performTextReplacement(q)
        rule.waitForIdle()
    }
    private fun shown(name: String) = rule.onAllNodesWithText(name).fetchSemanticsNodes().isNotEmpty()

    @Test fun typingFiltersTappingOpensDetailsCallButtonCallsClearEmpties() {
        rule.onAllNodesWithContentDescription("Search").onFirst().performClick()
        rule.waitUntil(5000) { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        search("al")
        rule.waitUntil(5000) { shown("Alice Stone") }
        assertEquals(listOf(true, true, false), listOf("Alice Stone", "Alex Moor", "Bob").map(::shown))

        rule.onNode(hasContentDescription("Call") and hasAnyAncestor(hasText("Alice Stone") and hasClickAction())).performClick()
        val call = shadowOf(app.getSystemService(TelecomManager::class.java)).lastOutgoingCall
        assertEquals("+1 555-0100", call.address.schemeSpecificPart)

        rule.onNodeWithContentDescription("Clear search").performClick()
        rule.waitForIdle()
        assertEquals(listOf(false, false), listOf("Alice Stone", "Alex Moor").map(::shown))

        search("Alice")
        rule.onNodeWithText("Alice Stone").performClick()
        rule.waitUntil(5000) { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Alice Stone").assertExists()
    }

    @Test fun numbersMatchByDigitsOnlyAndLettersNeverMatchNumbers() {
        rule.onAllNodesWithContentDescription("Search").onFirst().performClick()
        rule.waitUntil(5000) { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        // "5550100" is in "+1 555-0100" once the formatting is dropped.
        search("5550100")
        rule.waitUntil(5000) { shown("Alice Stone") }
        assertEquals(listOf(false, false), listOf("Alex Moor", "Bob").map(::shown))
        // A query without digits is matched by name only, not against every number.
        search("zz")
        assertEquals(listOf(false, false, false), listOf("Alice Stone", "Alex Moor", "Bob").map(::shown))
        search("BOB")
        assertEquals(listOf(false, true), listOf("Alice Stone", "Bob").map(::shown))
    }
}
