package com.evsavel.everdialer.by.svhp

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.CallLog
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import stubs.ReleaseServer
import java.io.File

/** The settings screens, each through the app: Settings opened from the bar like a user does. */
@RunWith(RobolectricTestRunner::class)
class SettingsAppTest {
    @get:Rule(order = 0) val koin = KoinStopRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private val prefs get() = GlobalContext.get().get<PreferenceManager>()

    @Before fun setUp() {
        DeviceStubs.install()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG)
    }

    @After fun tearDown() = ReleaseServer.stop()

    // Clicks run the node's click action: Robolectric's touch injection misses nodes under the
    // floating bar or in full-screen dialogs. Rows of a lazy list are scrolled into composition first.
    private fun click(text: String) = tap(hasText(text))

    private fun tap(matcher: SemanticsMatcher) {
        if (rule.onAllNodes(matcher).fetchSemanticsNodes().isEmpty()) {
            rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(matcher)
        }
        rule.onNode(matcher).performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
    }

    private fun openSettings() {
        rule.waitForIdle()
        for (button in listOf("Continue", "Not now")) {
            if (rule.onAllNodesWithText(button).fetchSemanticsNodes().isNotEmpty()) click(button)
        }
        rule.onAllNodesWithContentDescription("Settings").onLast().performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
    }

    private fun back() = tap(hasContentDescription("Back"))

    @Test fun everyChoiceIsStoredAndEverySubScreenIsReached() {
        openSettings()
        click("Favourites")
        click("SIM 2")
        click("Call on tap")
        click("Screen off near ear")
        click("Pocket mode")
        click("Auto speaker")
        click("Check for updates")
        click("Custom")
        click("Haptic feedback")
        assertEquals("favorites", prefs.getString("default_tab", "calls"))
        assertEquals(2, prefs.getInt("default_sim", 0))
        assertFalse(prefs.getBoolean("direct_call_on_tap", true))
        assertFalse(prefs.getBoolean("proximity_sensor_bg", true))
        assertTrue(prefs.getBoolean("pocket_mode_prevention", false))
        assertTrue(prefs.getBoolean("auto_speaker", false))
        assertFalse(prefs.getBoolean("auto_update_check", true))
        assertEquals("custom", prefs.getString("app_haptics_strength", "light"))
        assertFalse(prefs.getBoolean("app_haptics_enabled", true))
        // The pill setting is read back live by the shell: the classic bar shows its labels.
        click("Pill navigation bar")
        assertFalse(prefs.getBoolean("pill_style_nav", true))
        rule.onNodeWithText("Search").assertExists()

        for ((row, title) in listOf("Interface" to "Theme Colors", "Caller UI" to "Hangup button width", "Security" to "Authentication Method",
            "Fake calls" to "Fake call", "App icon" to "Alternate", "About" to "Version $APP_VERSION")) {
            click(row)
            rule.onNodeWithText(title).assertExists()
            back()
        }
    }

    @Test fun blockedNumbersFromRecentsContactsAndTypedAreStored() {
        DeviceStubs.addCall("+1 (555) 123-4567", CallLog.Calls.INCOMING_TYPE, name = "Carl")
        DeviceStubs.addContact("Ann Lee", "555 000 1111")
        openSettings()
        click("Blocked numbers")
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Carl").fetchSemanticsNodes().isNotEmpty() }
        click("Block")
        tap(hasText("Contacts") and hasAnyAncestor(isDialog()))
        click("Block")
        rule.onNodeWithText("Number to block").performTextInput("+44 20 7946 0958")
        click("Add")
        assertEquals("5551234567,5550001111,2079460958", prefs.getString("blocked_numbers", ""))
        click("Unblock")
        click("Done")
        assertEquals("5551234567,2079460958", prefs.getString("blocked_numbers", ""))
        rule.onNodeWithText("2 blocked").assertExists()
    }

    @Test fun interfaceColourEffectsAndFont() {
        openSettings()
        click("Interface")
        rule.onNodeWithText("Hex colour").performTextReplacement("FF0000")
        rule.onNodeWithText("Hex colour").performImeAction()
        rule.waitForIdle()
        assertEquals(0xFFFF0000.toInt(), prefs.getInt("custom_primary_color", 0))
        rule.onNodeWithText("Restart to apply changes").assertExists()

        click("Material Liquid You Glass")
        click("Material Blur Effects")
        assertTrue(prefs.getBoolean("liquid_glass_ui", false) && prefs.getBoolean("blur_effects_ui", false))
        click("Elements to have liquid glass effect")
        click("Contacts button")
        back()
        click("Elements to have blur effect")
        click("Dial pad call button")
        back()
        assertTrue(prefs.getBoolean("lg_contacts_fab", false) && prefs.getBoolean("blur_dialpad_call_button", false))

        val font = File.createTempFile("font", ".ttf").apply { writeBytes(byteArrayOf(0, 1, 0, 0, 42)) }
        click("Custom font")
        val activity = shadowOf(rule.activity)
        val request = generateSequence { activity.nextStartedActivityForResult }.last { it.intent.action == Intent.ACTION_OPEN_DOCUMENT }
        activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(font)))
        rule.waitUntil(5_000) { !prefs.getString("custom_font_path", "").isNullOrEmpty() }
        assertEquals(42.toByte(), File(prefs.getString("custom_font_path", "")!!).readBytes().last())
    }

    @Test fun securityMethodLocksAndContactPicker() {
        DeviceStubs.addContact("Ann Lee", "+1 555 000 1111")
        DeviceStubs.addContact("Bob Roe", "555-000-2222", "555 000 3333")
        openSettings()
        click("Security")
        click("Authentication method")
        click("PIN")
        rule.onNodeWithText("New PIN").performTextInput("1234")
        rule.onNodeWithText("Confirm PIN").performTextInput("1234")
        click("Save")
        assertEquals("pin" to "1234", prefs.getString("biometrics_type", "") to prefs.getString("biometrics_pin", ""))

        click("App lock")
        assertTrue(prefs.getBoolean("biometrics_app_lock", false))
        click("App lock")
        assertFalse(prefs.getBoolean("biometrics_app_lock", true))
        click("Call lock")
        assertTrue(prefs.getBoolean("biometrics_call_lock", false))

        click("Selected contacts")
        assertEquals("selected", prefs.getString("call_lock_mode", "all"))
        rule.onNodeWithText("Search contacts").performTextInput("bob")
        rule.waitForIdle()
        rule.onNodeWithText("Ann Lee").assertDoesNotExist()
        click("Bob Roe")
        click("Done  ·  1 selected")
        assertEquals("5550002222,5550003333", prefs.getString("call_lock_numbers", ""))

        click("Edit Selection  ·  1 selected")
        click("Select all")
        click("Done  ·  2 selected")
        assertEquals(setOf("5550001111", "5550002222", "5550003333"), prefs.getString("call_lock_numbers", "")!!.split(",").toSet())
    }

    @Test fun callerUiAboutAndAppIcon() {
        openSettings()
        click("Caller UI")
        rule.onAllNodes(isToggleable()).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        assertFalse(prefs.getBoolean("tab_show_favorites", true))
        back()

        val apkUrl = ReleaseServer.start("v9.9.9")
        click("About")
        rule.onNodeWithText("Version $APP_VERSION").assertExists()
        click("Check for updates")
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Version v9.9.9 is available").fetchSemanticsNodes().isNotEmpty() }
        click("Download")
        assertTrue(generateSequence { shadowOf(rule.activity).nextStartedActivity }.any { it.action == Intent.ACTION_VIEW && it.data == Uri.parse(apkUrl) })
        back()

        val pm = rule.activity.packageManager
        val alias = ComponentName(rule.activity.packageName, "${rule.activity.packageName}.MainActivityAlt")
        val main = ComponentName(rule.activity.packageName, "${rule.activity.packageName}.MainActivityDefault")
        click("App icon")
        click("Alternate")
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(alias))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(main))
        click("Default")
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(alias))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(main))
    }
}
