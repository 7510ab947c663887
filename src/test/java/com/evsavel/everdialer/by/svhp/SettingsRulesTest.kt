/*
 * Exercises the settings screens' rules under Robolectric. The contact-picker helpers are called
 * directly on a mutable set of selected numbers. The blocked-number dialog, the interface screen
 * and the biometric screen are hosted by a compose rule and driven through their visible labels.
 * Results are read back from the state objects passed in and from the PreferenceManager in the
 * Koin global context, so each test checks what the screen stored. The three rules apply in their
 * declared order: the Koin rule is outermost, then the host activity is registered, then the
 * compose rule launches it.
 */
package com.evsavel.everdialer.by.svhp

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.modal.data.Contact
import com.evsavel.everdialer.by.svhp.view.screen.settings.BiometricScreen
import com.evsavel.everdialer.by.svhp.view.screen.settings.InterfaceScreen
import com.evsavel.everdialer.by.svhp.view.screen.settings.BlockedNumbersDialogBody
import com.evsavel.everdialer.by.svhp.view.screen.settings.isContactSelected
import com.evsavel.everdialer.by.svhp.view.screen.settings.selectAll
import com.evsavel.everdialer.by.svhp.view.screen.settings.toggleContact
import com.ramcosta.composedestinations.navigation.EmptyDestinationsNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.DeviceStubs

/** The rules the settings screens rest on: number normalisation, input checks, and unset lock methods. */
@RunWith(RobolectricTestRunner::class)
class SettingsRulesTest {
    /**
     * Lowest order, so this rule wraps both the activity registration and the compose rule.
     */
    @get:Rule(order = 0) val koin = KoinStopRule()
    // createComposeRule hosts the screen in a ComponentActivity, which the app's manifest does not declare.
    @get:Rule(order = 1) val host = object : ExternalResource() {
        override fun before() {
            // This must run before the order-2 compose rule starts its ComponentActivity, because
            // the shadow package manager has to list that activity first.
            shadowOf(RuntimeEnvironment.getApplication().packageManager)
                .addActivityIfNotPresent(ComponentName(RuntimeEnvironment.getApplication(), ComponentActivity::class.java))
        }
    }
    @get:Rule(order = 2) val rule = createComposeRule()

    /**
     * A getter rather than a stored value, so nothing is resolved from Koin when the test object
     * is constructed, before the rules have run.
     */
    private val prefs get() = GlobalContext.get().get<PreferenceManager>()

    /**
     * Both of Ann's numbers reduce to the same last ten digits: "+1 (555) 000-1111" gives the
     * digits 15550001111, whose last ten are 5550001111. So one toggle stores a single entry, and
     * a second toggle removes it. Nobody's numbers contain no digits, so selectAll adds nothing
     * for that contact and it reads as unselected.
     */
    @Test fun pickerSelectionKeepsLastTenDigitsAndTogglesBack() {
        val ann = Contact("1", "Ann", listOf("+1 (555) 000-1111", "555.000.1111"))
        val noNumber = Contact("2", "Nobody", listOf("", "-"))
        val selected = mutableStateOf(emptySet<String>())
        toggleContact(selected, ann)
        assertEquals(setOf("5550001111"), selected.value)
        assertTrue(isContactSelected(selected, ann))
        toggleContact(selected, ann)
        assertEquals(emptySet<String>(), selected.value)
        selectAll(listOf(ann, noNumber), selected)
        assertEquals(setOf("5550001111"), selected.value)
        assertFalse(isContactSelected(selected, noNumber))
    }

    /**
     * Three inputs go through the text field and the Add button. "abc" has no digits and is
     * expected to add nothing. "+1 555-123-4567" keeps its last ten digits, 5551234567. "(555) 123
     * 4567" gives the same number and must not be added again. The list, the stored preference and
     * the cleared input field are all checked.
     */
    @Test fun typedBlockedNumberIsNormalisedAndNeverEmptyOrTwice() {
        val blocked = mutableStateOf(emptyList<String>())
        val input = mutableStateOf("")
        rule.setContent {
            BlockedNumbersDialogBody(mutableStateOf(""), mutableStateOf(0), emptyList(), prefs, emptyList(),
                mutableStateOf(false), blocked, input, mutableStateOf(true))
        }
        for (typed in listOf("abc", "+1 555-123-4567", "(555) 123 4567")) {
            rule.onNodeWithText("Number to block").performTextInput(typed)
            rule.onNodeWithText("Add").performClick()
            // Lets the click's state changes settle before the next value is typed into the same
            // field.
            rule.waitForIdle()
        }
        assertEquals(listOf("5551234567"), blocked.value)
        assertEquals("5551234567", prefs.getString("blocked_numbers", ""))
        assertEquals("", input.value)
    }

    /**
     * Each bad value replaces the field's text and is submitted with the IME action. A non-hex
     * letter, a leading minus and a three-digit short form must all leave the preference at its
     * default of 0.
     */
    @Test fun hexColourRejectsNonHexAndAcceptsLowerCase() {
        rule.setContent { InterfaceScreen(EmptyDestinationsNavigator) }
        for (bad in listOf("12GZ45", "-12345", "FFF")) {
            rule.onNodeWithText("Hex colour").performTextReplacement(bad)
            rule.onNodeWithText("Hex colour").performImeAction()
        }
        assertEquals(0, prefs.getInt("custom_primary_color", 0))
        rule.onNodeWithText("Hex colour").performTextReplacement("00ff00")
        rule.onNodeWithText("Hex colour").performImeAction()
        rule.waitForIdle()
        // Six lower-case hex digits get a full alpha byte added, so 00ff00 is stored as the ARGB
        // int 0xFF00FF00.
        assertEquals(0xFF00FF00.toInt(), prefs.getInt("custom_primary_color", 0))
    }

    /**
     * With the shadow biometric manager reporting that it cannot authenticate, choosing
     * fingerprint/face stores nothing. Choosing PIN and then cancelling the PIN dialog also stores
     * nothing, and the row still shows None.
     */
    @Test fun lockMethodStaysUnsetWithoutBiometricsOrWhenPinIsCancelled() {
        val biometrics = RuntimeEnvironment.getApplication().getSystemService(android.hardware.biometrics.BiometricManager::class.java)
        // This is set before the screen is composed, so any check the screen makes sees no usable
        // biometrics.
        Shadow.extract<ShadowBiometricManager>(biometrics).setCanAuthenticate(false)
        rule.setContent { BiometricScreen(EmptyDestinationsNavigator) }
        rule.onNodeWithText("Authentication method").performClick()
        rule.onNodeWithText("Fingerprint / face").performClick()
        rule.waitForIdle()
        assertEquals("", prefs.getString("biometrics_type", ""))
        rule.onNodeWithText("Authentication method").performClick()
        rule.onNodeWithText("PIN").performClick()
        rule.onNodeWithText("Cancel").performClick()
        rule.waitForIdle()
        assertEquals("", prefs.getString("biometrics_type", ""))
        // Matches one merged node that carries both the row's label and its current value.
        rule.onNode(hasText("Authentication method") and hasText("None")).assertExists()
    }

    @Config(qualifiers = "w400dp-h900dp")
    @Test fun closingTheContactPickerKeepsTheStoredNumbers() {
        // The preferences describe a PIN lock with the call lock limited to one selected number,
        // so the screen offers an edit button with a count of 1. The picker then deselects that
        // contact, which shows 0, and is closed with its close button rather than Done. The stored
        // number must stay 5550001111.
        DeviceStubs.install()
        DeviceStubs.addContact("Ann Lee", "555 000 1111")
        prefs.setString("biometrics_type", "pin")
        prefs.setBoolean("biometrics_call_lock", true)
        prefs.setString("call_lock_mode", "selected")
        prefs.setString("call_lock_numbers", "5550001111")
        rule.setContent { BiometricScreen(EmptyDestinationsNavigator) }
        // The button label appears only after the screen has loaded, so the test polls for up to
        // 5000 ms before clicking.
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Edit Selection  ·  1 selected")).fetchSemanticsNodes().isNotEmpty() }
        // The semantics action calls onClick directly, so it does not depend on the node being
        // hit-testable on screen.
        rule.onNodeWithText("Edit Selection  ·  1 selected").performSemanticsAction(SemanticsActions.OnClick)
        rule.onNodeWithText("Select contacts").assertExists()
        rule.onNodeWithText("Ann Lee").performSemanticsAction(SemanticsActions.OnClick)
        rule.onNodeWithText("Done  ·  0 selected").assertExists()
        // The picker's close button is its first clickable node (it has no label).
        rule.onAllNodes(hasClickAction() and hasAnyAncestor(isDialog())).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
        assertEquals("5550001111", prefs.getString("call_lock_numbers", ""))
    }
}
