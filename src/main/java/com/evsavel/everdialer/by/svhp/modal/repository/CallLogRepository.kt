package com.evsavel.everdialer.by.svhp.modal.repository

import android.content.ContentResolver
import android.net.Uri
import android.provider.CallLog.Calls
import android.provider.ContactsContract.PhoneLookup
import com.evsavel.everdialer.by.svhp.modal.data.CallLogEntry
import com.evsavel.everdialer.by.svhp.modal.interface_.ICallLogRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The call log over CallLog.Calls, newest first; without the call-log permission it is empty. */
class CallLogRepository(private val contentResolver: ContentResolver) : ICallLogRepository {

    override suspend fun getCallLogs(): List<CallLogEntry> = withContext(Dispatchers.IO) {
        // Per-load cache of PhoneLookup results by number. getOrPut treats a stored null as
        // absent, so numbers with no contact are looked up again on every row.
        val contactIds = HashMap<String, String?>()
        try {
            contentResolver.query(
                Calls.CONTENT_URI,
                arrayOf(Calls._ID, Calls.NUMBER, Calls.CACHED_NAME, Calls.DATE, Calls.DURATION, Calls.TYPE, Calls.CACHED_PHOTO_URI),
                null, null, "${Calls.DATE} DESC",
            )?.use { c ->
                buildList {
                    while (c.moveToNext()) {
                        // A null NUMBER becomes empty, and contactIdOf returns null for it without
                        // a query.
                        val number = c.getString(1).orEmpty()
                        add(CallLogEntry(
                            id = c.getLong(0).toString(), number = number, name = c.getString(2), date = c.getLong(3),
                            duration = c.getLong(4), type = c.getInt(5),
                            contactId = contactIds.getOrPut(number) { contactIdOf(number) }, photoUri = c.getString(6),
                        ))
                    }
                }
            }.orEmpty()
        } catch (e: SecurityException) { emptyList() }
    }

    override suspend fun deleteLogs(keys: Set<String>) = withContext(Dispatchers.IO) {
        // A SecurityException stops the remaining keys; rows already deleted stay deleted.
        try {
            keys.forEach { key ->
                val number = key.substringBeforeLast('|')
                // The key is split at the last '|', so a number containing '|' still leaves the
                // right date: "555|42" gives number "555" and date "42".
                val date = key.substringAfterLast('|')
                // Every row with this number and date is removed, not just one entry.
                contentResolver.delete(Calls.CONTENT_URI, "${Calls.NUMBER}=? AND ${Calls.DATE}=?", arrayOf(number, date))
            }
        } catch (_: SecurityException) { }
    }

    /**
     * Blank numbers skip the lookup. The number is URI-encoded as a path segment, so '#' and '/'
     * stay in the number.
     */
    private fun contactIdOf(number: String): String? = if (number.isBlank()) null else try {
        contentResolver.query(
            Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), arrayOf(PhoneLookup._ID), null, null, null,
        )?.use { if (it.moveToFirst()) it.getLong(0).toString() else null }
    } catch (e: SecurityException) { null }
}
