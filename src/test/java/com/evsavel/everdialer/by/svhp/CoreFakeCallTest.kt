/*
 * Robolectric tests of scheduled fake calls. FakeCallManager stores entries in preferences and
 * arms AlarmManager, and the fired alarm reaches Telecom as an incoming call answered by
 * FakeCallConnectionService. A boot broadcast re-arms what is still due. Alarms and Telecom are
 * read through Robolectric shadows. Each test fires the one pending alarm itself through fire,
 * which then drains the main looper so the receiver's work completes before the assertions.
 */
package com.evsavel.everdialer.by.svhp

import android.app.AlarmManager
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.telecom.TelecomManager
import com.evsavel.everdialer.by.svhp.controller.FakeCallConnectionService
import com.evsavel.everdialer.by.svhp.controller.util.FakeCallManager
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.modal.data.FakeCallEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class CoreFakeCallTest {
    @get:Rule(order = 0) val koin = KoinStopRule()

    private val app: Application = RuntimeEnvironment.getApplication()
    private val prefs get() = GlobalContext.get().get<PreferenceManager>()
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val telecom get() = shadowOf(app.getSystemService(TelecomManager::class.java))

    private fun fire() {
        // single() fails the test if zero or several alarms are pending, so every fire also checks
        // that exactly one alarm is armed.
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        shadowOf(Looper.getMainLooper()).idle()
    }

    // A one-shot fake call is armed, rings through Telecom and the connection service, then switches off.
    @Test fun oneShotFakeCallRingsOnceAndSwitchesOff() {
        val before = System.currentTimeMillis()
        // The last argument is a delay in seconds: 90 gives a trigger 90_000 ms ahead, bounded by
        // the clock readings taken before and after the call.
        FakeCallManager.addEntry(app, prefs, FakeCallEntry(displayName = "Boss", phoneNumber = "555 0100"), 90L)
        val at = alarms.scheduledAlarms.single().triggerAtTime
        assertTrue(at in before + 90_000..System.currentTimeMillis() + 90_000)

        fire()
        val record = telecom.lastIncomingCall
        // allowIncomingCall makes the shadow Telecom ask the connection service for a connection.
        // Its address and caller name must come from the entry.
        val connection = telecom.allowIncomingCall(record)!!
        assertEquals(Uri.fromParts("tel", "555 0100", null), connection.address)
        assertEquals("Boss", connection.callerDisplayName)
        // A one-shot entry is switched off after ringing and leaves no alarm behind.
        assertEquals(false, FakeCallManager.loadEntries(prefs).single().enabled)
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    // A repeating entry rings at its time of day on its days and re-arms its next occurrence; boot re-arms
    // every enabled entry (a one-shot whose time has passed stays off); removing cancels.
    @Test fun repeatingEntriesReArmAndBootReArmsAll() {
        val now = Calendar.getInstance()
        // Seconds since midnight for one hour before now, wrapping past midnight. At 00:30 the
        // hour is (0 + 23) % 24 = 23, giving 23 * 3600 + 30 * 60 = 84600.
        val hourAgo = ((now.get(Calendar.HOUR_OF_DAY) + 23) % 24) * 3600L + now.get(Calendar.MINUTE) * 60L
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so this is tomorrow's value: Tuesday 3
        // gives 4, and Saturday 7 gives 7 % 7 + 1 = 1.
        val tomorrow = (now.get(Calendar.DAY_OF_WEEK) % 7) + 1
        val weekly = FakeCallEntry(displayName = "Mum", phoneNumber = "555 0200", days = setOf(tomorrow))
        FakeCallManager.addEntry(app, prefs, weekly, hourAgo)
        // With tomorrow as the only day, the next ring is tomorrow at that time of day, to the
        // minute.
        val expected = (now.clone() as Calendar).apply {
            add(Calendar.DAY_OF_YEAR, 1)
            set(Calendar.HOUR_OF_DAY, (hourAgo / 3600).toInt()); set(Calendar.MINUTE, (hourAgo % 3600 / 60).toInt())
            set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        }
        assertEquals(expected.timeInMillis, alarms.scheduledAlarms.single().triggerAtTime)

        fire()
        assertEquals("555 0200", telecom.lastIncomingCall.extras
            .getParcelable<Uri>(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS)?.schemeSpecificPart)
        assertEquals(true, FakeCallManager.findEntry(prefs, weekly.id)?.enabled)
        assertEquals(expected.timeInMillis, alarms.scheduledAlarms.single().triggerAtTime) // the time has not passed yet

        val spent = FakeCallEntry(displayName = "Old", phoneNumber = "555 0300")
        // With 0 as the delay this one-shot is due at once, so after the reboot it is not re-armed
        // and the weekly alarm stays the only one.
        FakeCallManager.addEntry(app, prefs, spent, 0L)
        // Robolectric's reset drops every scheduled alarm, as a reboot would, so anything pending
        // after the broadcast comes from the boot handling.
        ShadowAlarmManager.reset() // reboot: alarms are gone
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(expected.timeInMillis, alarms.scheduledAlarms.single().triggerAtTime)
        // The boot handling is also expected to register a phone account for the fake-call
        // connection service.
        assertTrue(telecom.allPhoneAccountHandles.any { it.componentName.className == FakeCallConnectionService::class.java.name })

        // Removing the entry cancels its alarm and deletes the stored entry.
        FakeCallManager.removeEntry(app, prefs, weekly.id)
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertNull(FakeCallManager.findEntry(prefs, weekly.id))
    }
}
