/*
 * Checks the in-app banner that leads back to a running call. A CallService built by Robolectric
 * receives a Call constructed by reflection, and the call's state is driven through its shadow.
 * The main activity is launched after the call is added. The banner is expected to stay hidden
 * while the call rings, appear once the call turns active, start CallActivity when tapped, and
 * vanish after the service is told the call was removed.
 */
package com.evsavel.everdialer.by.svhp

import android.telecom.Call
import android.telecom.InCallAdapter
import android.telecom.Phone
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import com.evsavel.everdialer.by.svhp.controller.CallService
import com.evsavel.everdialer.by.svhp.view.screen.CallActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class ShellCallBannerTest {
    @get:Rule(order = 0) val koin = KoinStopRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    /**
     * Created for each test instance, so every test gets a fresh service, and endService destroys
     * it after the test.
     */
    private val service: ServiceController<CallService> = Robolectric.buildService(CallService::class.java).create()

    @After fun endService() { service.destroy() }

    /**
     * Call has no public constructor, so it is built reflectively with a null Phone and a null
     * InCallAdapter. Its state is then set through the shadow.
     */
    private fun newCall(state: Int): Call = ReflectionHelpers.callConstructor(
        Call::class.java,
        ClassParameter.from(Phone::class.java, null),
        ClassParameter.from(String::class.java, "call-1"),
        ClassParameter.from(InCallAdapter::class.java, null),
        ClassParameter.from(String::class.java, "pkg"),
        ClassParameter.from(Int::class.javaPrimitiveType, 35),
    ).also { shadowOf(it).setState(state) }

    private val banner = hasText("Tap to return to the call", substring = true)

    @Test
    fun bannerShowsWhileACallRunsButNotWhileItRings() {
        val call = newCall(Call.STATE_RINGING)
        service.get().onCallAdded(call)
        var activity: MainActivity? = null
        launchShell().onActivity { activity = it }
        compose.onNode(banner).assertDoesNotExist()

        shadowOf(call).setState(Call.STATE_ACTIVE)
        // Setting the state alone notifies nobody; triggerStateChanged fires the registered
        // callbacks so the shell can react.
        shadowOf(call).triggerStateChanged(Call.STATE_ACTIVE)
        compose.waitUntil(3000) { compose.onAllNodes(banner).fetchSemanticsNodes().isNotEmpty() }
        // Clears earlier started activities so the check below sees only what the tap starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        compose.onNode(banner).performClick()
        assertEquals(CallActivity::class.java.name, shadowOf(activity!!).nextStartedActivity?.component?.className)

        service.get().onCallRemoved(call)
        // Removal is observed asynchronously, so the test polls up to 3000 ms for the banner to
        // disappear.
        compose.waitUntil(3000) { compose.onAllNodes(banner).fetchSemanticsNodes().isEmpty() }
    }
}
