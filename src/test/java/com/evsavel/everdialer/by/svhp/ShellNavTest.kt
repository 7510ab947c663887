/*
 * Tests the main activity's navigation shell: the start tab, which tabs are shown, bottom bar
 * versus rail, per-tab history, and how view intents reach the dial pad. Its top-level helpers are
 * shared by the other shell tests in this package. shellPrefs reaches the PreferenceManager in the
 * Koin global context. launchShell writes flags that skip the first-launch dialogs and the update
 * check, then starts MainActivity. tab finds a navigation item by description or label. Each test
 * starts with launchShell, optionally adding preferences in its setup block, and then drives the
 * UI through the compose rule.
 */
package com.evsavel.everdialer.by.svhp

import android.Manifest
import android.content.Intent
import android.telecom.TelecomManager
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Joins a node's own text with its children's texts, depth first and with no separator. For
 * example, children with texts "+", "1" and "5" give "+15".
 */
private fun SemanticsNode.texts(): String =
    config.getOrNull(SemanticsProperties.Text)?.joinToString("").orEmpty() + children.joinToString("") { it.texts() }

/**
 * Resolved through the global Koin context on each call, so it works only while that context is
 * started.
 */
internal fun shellPrefs(): PreferenceManager = GlobalContext.get().get()

/** Launches the app past the first-launch dialogs and without the network update check. */
internal fun launchShell(intent: Intent? = null, setup: PreferenceManager.() -> Unit = {}): ActivityScenario<MainActivity> {
    // setup runs after the three defaults, so a test can override any of them.
    shellPrefs().apply {
        setBoolean("first_launch_done", true)
        setBoolean("telegram_shown", true)
        setBoolean("auto_update_check", false)
        setup()
    }
    // A given intent is launched as it is, so it must name MainActivity itself, as the link tests
    // do.
    return if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch(intent)
}

/** A tab of the bottom bar, pill or rail (icon description or label). */
internal fun ComposeTestRule.tab(label: String): SemanticsNodeInteraction =
    onNode((hasContentDescription(label) or hasText(label)) and isSelectable())

@RunWith(RobolectricTestRunner::class)
class ShellNavTest {
    @get:Rule(order = 0) val koin = KoinStopRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    @Test
    fun launchOpensCallsAndTabsKeepTheirHistory() {
        launchShell()
        compose.tab("Calls").assertIsSelected()
        listOf("Favourites", "Contacts", "Notes", "Search", "Settings").forEach { compose.tab(it).assertExists() }

        compose.tab("Settings").performClick()
        compose.onNodeWithText("Interface").performClick()
        // Picks the vertically scrollable node that offers scroll-to-node, so a row not yet
        // composed is brought into the tree.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange) and hasScrollToNodeAction())
            .performScrollToNode(hasText("Custom font"))
        compose.tab("Calls").performClick()
        compose.tab("Calls").assertIsSelected()
        compose.onNodeWithText("Custom font").assertDoesNotExist()
        compose.tab("Settings").performClick()
        compose.onNodeWithText("Custom font").assertExists()
    }

    @Test
    fun defaultTabHiddenTabsAndClassicBarFollowPrefs() {
        // Sets contacts as the default tab, hides Notes and Favourites, and turns the pill style
        // off. The classic bar's items are then found by label together with isSelectable.
        launchShell {
            setString("default_tab", "contacts")
            setBoolean("tab_show_notes", false)
            setBoolean("tab_show_favorites", false)
            setBoolean("pill_style_nav", false)
        }
        compose.tab("Contacts").assertIsSelected()
        compose.tab("Notes").assertDoesNotExist()
        compose.tab("Favourites").assertDoesNotExist()
        // The classic bar labels its items; Search and Settings are always there.
        listOf("Calls", "Search", "Settings").forEach { compose.onNode(hasText(it) and isSelectable()).assertExists() }
    }

    // The land qualifier makes the window landscape, where navigation uses the rail. Its items are
    // matched by label.
    @Test
    @Config(qualifiers = "land")
    fun landscapeUsesTheRail() {
        launchShell { setBoolean("tab_show_notes", false) }
        compose.tab("Calls").assertIsSelected()
        listOf("Favourites", "Contacts", "Search", "Settings").forEach { compose.onNode(hasText(it) and isSelectable()).assertExists() }
        compose.tab("Notes").assertDoesNotExist()
        compose.tab("Favourites").performClick()
        compose.tab("Favourites").assertIsSelected()
    }

    // CALL_PHONE and READ_PHONE_STATE are granted before launch. Keys are found by their letters:
    // on a phone keypad DEF is 3 and JKL is 5, so the placed call's address must be 35.
    @Test
    @Config(qualifiers = "w360dp-h760dp")
    fun callsTabButtonOpensTheDialPadAndItsCallPlacesTheTypedNumber() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE)
        launchShell()
        compose.onNodeWithContentDescription("Dial pad").performClick()
        listOf("DEF", "JKL").forEach { compose.onNode(hasText(it)).performClick() }
        compose.onNodeWithContentDescription("Call").performClick()
        assertEquals("35", shadowOf(app.getSystemService(TelecomManager::class.java)).allOutgoingCalls.last().address.schemeSpecificPart)
    }

    @Test
    fun telLinkOpensTheDialPadWithTheNumber() {
        val app = RuntimeEnvironment.getApplication()
        // The tel: URI should open the dial pad holding +15551234. The test polls up to 5000 ms
        // for a horizontally scrollable node in the unmerged tree whose joined texts contain that
        // number.
        launchShell(Intent(Intent.ACTION_VIEW, Uri.parse("tel:+15551234"), app, MainActivity::class.java))
        // The dial pad shows the number one character per item of a horizontal list.
        compose.waitUntil(5000) {
            compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange), useUnmergedTree = true)
                .fetchSemanticsNodes().any { "+15551234" in it.texts() }
        }
    }

    @Test
    fun otherViewLinkStaysOnTheStartTab() {
        val app = RuntimeEnvironment.getApplication()
        // A view intent with a non-tel URI must leave the app on the Calls tab, and the digits
        // from its path must not appear anywhere on screen.
        launchShell(Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/5551234"), app, MainActivity::class.java))
        compose.tab("Calls").assertIsSelected()
        compose.onNode(hasText("5551234", substring = true)).assertDoesNotExist()
    }
}
