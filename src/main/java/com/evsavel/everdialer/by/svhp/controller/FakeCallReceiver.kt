package com.evsavel.everdialer.by.svhp.controller

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.evsavel.everdialer.by.svhp.controller.util.FakeCallManager
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import org.koin.core.context.GlobalContext

/**
 * Receives:
 *  - Trigger broadcasts (a scheduled fake call fires)
 *  - Reschedule broadcasts (re-arm every active schedule)
 *  - Boot completed (re-register the connection service with the
 *    telecom framework + re-arm every active schedule)
 */
class FakeCallReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "com.evsavel.everdialer.by.svhp.FAKE_CALL_TRIGGER" -> handleTrigger(context, intent)
            "com.evsavel.everdialer.by.svhp.FAKE_CALL_RESCHEDULE" -> handleBoot(context)
            Intent.ACTION_BOOT_COMPLETED -> handleBoot(context)
            else -> { /* ignore unknown */ }
        }
    }

    private fun handleTrigger(context: Context, intent: Intent) {
        // A trigger without an id, or for an entry that has since been removed or disabled, places
        // no call and reschedules nothing.
        val id = intent.getStringExtra("fake_call_id") ?: return
        val prefs: PreferenceManager = GlobalContext.get().get()
        val entry = FakeCallManager.findEntry(prefs, id) ?: return
        if (!entry.enabled) return

        FakeCallConnectionService.placeFakeIncomingCall(
            context, entry.id, entry.displayName, entry.phoneNumber
        )

        // Single-action schedules (no repeat days) flip themselves
        // off after firing once.
        if (entry.days.isEmpty()) {
            // Disabling after the call is placed means a one-shot entry rings once and stays off
            // after the next reboot.
            FakeCallManager.setEnabled(context, prefs, id, false)
        } else {
            // Repeating entries arm only their next occurrence here, so each trigger re-arms the
            // one after it.
            FakeCallManager.rescheduleNext(context, prefs, id)
        }
    }

    private fun handleBoot(context: Context) {
        // Registration runs before rescheduling, so any trigger that fires afterwards finds the
        // connection service registered.
        FakeCallConnectionService.ensureRegistered(context)
        val prefs: PreferenceManager = GlobalContext.get().get()
        FakeCallManager.rescheduleAll(context, prefs)
    }
}
