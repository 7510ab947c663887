package com.evsavel.everdialer.by.svhp.controller.util

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.evsavel.everdialer.by.svhp.controller.FakeCallReceiver
import com.evsavel.everdialer.by.svhp.modal.data.FakeCallEntry
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar

/** Fake-call schedules, kept as JSON in the settings, each armed as one alarm to FakeCallReceiver. */
object FakeCallManager {
    private const val KEY = "fake_call_entries"

    fun loadEntries(prefs: PreferenceManager): List<FakeCallEntry> {
        val array = JSONArray(prefs.getString(KEY, "[]") ?: "[]")
        return List(array.length()) { i ->
            val o = array.getJSONObject(i)
            val days = o.getJSONArray("days")
            FakeCallEntry(
                o.getString("id"), o.getString("displayName"), o.getString("phoneNumber"), o.getInt("hour"),
                o.getInt("minute"), List(days.length()) { days.getInt(it) }.toSet(), o.getBoolean("enabled"),
                o.getLong("triggerAtMillis"),
            )
        }
    }

    private fun save(prefs: PreferenceManager, entries: List<FakeCallEntry>) {
        val array = JSONArray()
        entries.forEach { e ->
            array.put(JSONObject().put("id", e.id).put("displayName", e.displayName).put("phoneNumber", e.phoneNumber)
                .put("hour", e.hour).put("minute", e.minute).put("days", JSONArray(e.days.sorted()))
                .put("enabled", e.enabled).put("triggerAtMillis", e.triggerAtMillis))
        }
        prefs.setString(KEY, array.toString())
    }

    fun findEntry(prefs: PreferenceManager, id: String): FakeCallEntry? = loadEntries(prefs).firstOrNull { it.id == id }

    /**
     * [time]: for a one-shot entry (no days) the seconds until it rings; for a repeating entry the time of
     * day in seconds after local midnight.
     */
    fun addEntry(context: Context, prefs: PreferenceManager, entry: FakeCallEntry, time: Long) {
        val stored = if (entry.days.isEmpty()) entry.copy(triggerAtMillis = System.currentTimeMillis() + time * 1000)
        else entry.copy(hour = (time / 3600 % 24).toInt(), minute = (time % 3600 / 60).toInt())
        save(prefs, loadEntries(prefs).filterNot { it.id == entry.id } + stored)
        if (stored.enabled) arm(context, stored)
    }

    fun removeEntry(context: Context, prefs: PreferenceManager, id: String) {
        cancel(context, id)
        save(prefs, loadEntries(prefs).filterNot { it.id == id })
    }

    fun setEnabled(context: Context, prefs: PreferenceManager, id: String, enabled: Boolean) {
        save(prefs, loadEntries(prefs).map { if (it.id == id) it.copy(enabled = enabled) else it })
        val entry = findEntry(prefs, id) ?: return
        if (enabled) arm(context, entry) else cancel(context, id)
    }

    fun rescheduleNext(context: Context, prefs: PreferenceManager, id: String) {
        findEntry(prefs, id)?.takeIf { it.enabled }?.let { arm(context, it) }
    }

    fun rescheduleAll(context: Context, prefs: PreferenceManager) {
        loadEntries(prefs).forEach { cancel(context, it.id); if (it.enabled) arm(context, it) }
    }

    // Next ring strictly after now; null for a one-shot whose time has passed.
    private fun nextTrigger(entry: FakeCallEntry, now: Long = System.currentTimeMillis()): Long? {
        if (entry.days.isEmpty()) return entry.triggerAtMillis.takeIf { it > now }
        val cal = Calendar.getInstance().apply {
            timeInMillis = now
            set(Calendar.HOUR_OF_DAY, entry.hour); set(Calendar.MINUTE, entry.minute)
            set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        }
        repeat(8) {
            if (cal.timeInMillis > now && cal.get(Calendar.DAY_OF_WEEK) in entry.days) return cal.timeInMillis
            cal.add(Calendar.DAY_OF_YEAR, 1)
        }
        return null
    }

    private fun pendingIntent(context: Context, id: String): PendingIntent = PendingIntent.getBroadcast(
        context, id.hashCode(),
        Intent(context, FakeCallReceiver::class.java).setAction("com.evsavel.everdialer.by.svhp.FAKE_CALL_TRIGGER")
            .putExtra("fake_call_id", id),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
    )

    private fun arm(context: Context, entry: FakeCallEntry) {
        val at = nextTrigger(entry) ?: return
        val alarms = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val pi = pendingIntent(context, entry.id)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarms.canScheduleExactAlarms()) {
            alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi)
        } else {
            alarms.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi)
        }
    }

    private fun cancel(context: Context, id: String) {
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(pendingIntent(context, id))
    }
}
