package com.evsavel.everdialer.by.svhp.modal.repository

import android.content.ContentProviderOperation
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal
import android.provider.ContactsContract.Contacts
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.PhoneLookup
import android.provider.ContactsContract.RawContacts
import com.evsavel.everdialer.by.svhp.modal.data.Contact
import com.evsavel.everdialer.by.svhp.modal.interface_.IContactsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Contacts over ContactsContract; without the contacts permission reads give nothing and writes do nothing. */
class ContactsRepository(private val contentResolver: ContentResolver, private val context: Context) : IContactsRepository {

    override suspend fun getAllContacts(): List<Contact> = io(emptyList()) {
        // All numbers are read in one Phone query up front, not one query per contact.
        val numbers = numbersByContact(null)
        contentResolver.query(
            Contacts.CONTENT_URI,
            arrayOf(Contacts._ID, Contacts.DISPLAY_NAME_PRIMARY, Contacts.PHOTO_URI, Contacts.STARRED),
            null, null, "${Contacts.DISPLAY_NAME_PRIMARY} COLLATE LOCALIZED ASC",
        )?.use { c ->
            buildList {
                while (c.moveToNext()) {
                    val id = c.getLong(0).toString()
                    // Contacts with no phone row get an empty list; STARRED 1 marks a favourite.
                    add(Contact(id, c.getString(1).orEmpty(), numbers[id].orEmpty(), c.getString(2), c.getInt(3) == 1))
                }
            }
        }.orEmpty()
    }

    override suspend fun getContactByNumber(number: String): Contact? = io(null) {
        // A blank number returns null without querying PhoneLookup.
        if (number.isBlank()) return@io null
        contentResolver.query(
            Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
            arrayOf(PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.PHOTO_URI, PhoneLookup.STARRED),
            null, null, null,
        )?.use { c ->
            if (!c.moveToFirst()) return@use null
            val id = c.getLong(0).toString()
            // Only the first PhoneLookup match is used; its numbers come from a second query by
            // contact id.
            Contact(id, c.getString(1).orEmpty(), numbersOf(id), c.getString(2), c.getInt(3) == 1)
        }
    }

    override suspend fun getContactDetails(contactId: String): Contact? = io(null) {
        // A non-numeric contactId throws NumberFormatException out of this call, because io
        // catches only SecurityException.
        contentResolver.query(
            ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId.toLong()),
            arrayOf(Contacts.DISPLAY_NAME_PRIMARY, Contacts.PHOTO_URI, Contacts.STARRED), null, null, null,
        )?.use { c ->
            if (!c.moveToFirst()) return@use null
            Contact(
                contactId, c.getString(0).orEmpty(), numbersOf(contactId), c.getString(1), c.getInt(2) == 1,
                dataOf(Email.CONTENT_URI, Email.CONTACT_ID, Email.ADDRESS, contactId),
                dataOf(StructuredPostal.CONTENT_URI, StructuredPostal.CONTACT_ID, StructuredPostal.FORMATTED_ADDRESS, contactId),
            )
        }
    }

    override suspend fun setFavorite(contactId: String, favorite: Boolean) = io(Unit) {
        val values = ContentValues().apply { put(Contacts.STARRED, if (favorite) 1 else 0) }
        // Sets STARRED on the aggregate contact row matched by _ID.
        contentResolver.update(Contacts.CONTENT_URI, values, "${Contacts._ID}=?", arrayOf(contactId))
        Unit
    }

    override suspend fun deleteContact(contactId: String) = io(Unit) {
        // Deleting the aggregate contact also deletes its raw contacts. A non-numeric id throws
        // here too.
        contentResolver.delete(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId.toLong()), null, null)
        Unit
    }

    // Replaces the name, numbers, e-mails and addresses of the contact's first raw contact.
    override suspend fun updateContact(
        contactId: String, name: String, phoneNumbers: List<String>, emails: List<String>, addresses: List<String>,
    ): Boolean = io(false) {
        // Only the first raw contact is edited. If there is none, nothing is written and false is
        // returned.
        val rawId = contentResolver.query(
            RawContacts.CONTENT_URI, arrayOf(RawContacts._ID), "${RawContacts.CONTACT_ID}=?", arrayOf(contactId), null,
        )?.use { if (it.moveToFirst()) it.getLong(0) else null } ?: return@io false
        val kinds = listOf(StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE, StructuredPostal.CONTENT_ITEM_TYPE)
        // The delete comes first in the batch, so the inserts below replace the four kinds instead
        // of adding to them. The four '?' bind the four kinds.
        val ops = arrayListOf(
            ContentProviderOperation.newDelete(Data.CONTENT_URI)
                .withSelection("${Data.RAW_CONTACT_ID}=? AND ${Data.MIMETYPE} IN (?,?,?,?)", arrayOf(rawId.toString()) + kinds)
                .build(),
        )
        // Each value becomes one Data row; empty strings are inserted unchanged, and an empty list
        // leaves that kind deleted.
        fun add(kind: String, column: String, value: String) {
            ops += ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValue(Data.RAW_CONTACT_ID, rawId).withValue(Data.MIMETYPE, kind).withValue(column, value).build()
        }
        add(StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, name)
        phoneNumbers.forEach { add(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, it) }
        emails.forEach { add(Email.CONTENT_ITEM_TYPE, Email.ADDRESS, it) }
        addresses.forEach { add(StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.FORMATTED_ADDRESS, it) }
        contentResolver.applyBatch(ContactsContract.AUTHORITY, ops)
        true
    }

    // Numbers by contact id, the same number in another format counted once.
    private fun numbersByContact(contactId: String?): Map<String, List<String>> {
        // Keeps the provider's order of contacts and numbers. Each pair holds the dedupe key and
        // the number as shown.
        val out = LinkedHashMap<String, MutableList<Pair<String, String>>>()
        contentResolver.query(
            Phone.CONTENT_URI, arrayOf(Phone.CONTACT_ID, Phone.NUMBER, Phone.NORMALIZED_NUMBER),
            contactId?.let { "${Phone.CONTACT_ID}=?" }, contactId?.let { arrayOf(it) }, null,
        )?.use { c ->
            while (c.moveToNext()) {
                val number = c.getString(1) ?: continue
                // Uses NORMALIZED_NUMBER when present, otherwise only digits and '+': "(555) 123"
                // and "555123" share the key "555123".
                val key = c.getString(2) ?: number.filter { it.isDigit() || it == '+' }
                val list = out.getOrPut(c.getLong(0).toString()) { mutableListOf() }
                // The first format seen wins; later duplicates are dropped.
                if (list.none { it.first == key }) list += key to number
            }
        }
        // Drops the keys, leaving the numbers as the provider stored them.
        return out.mapValues { e -> e.value.map { it.second } }
    }

    private fun numbersOf(contactId: String): List<String> = numbersByContact(contactId)[contactId].orEmpty()

    /**
     * Null values are skipped, not listed as empty strings.
     */
    private fun dataOf(uri: Uri, idColumn: String, column: String, contactId: String): List<String> =
        contentResolver.query(uri, arrayOf(column), "$idColumn=?", arrayOf(contactId), null)?.use { c ->
            buildList { while (c.moveToNext()) c.getString(0)?.let(::add) }
        }.orEmpty()

    /**
     * Runs block on the IO dispatcher. Only SecurityException becomes fallback; any other
     * exception reaches the caller.
     */
    private suspend fun <T> io(fallback: T, block: () -> T): T = withContext(Dispatchers.IO) {
        try { block() } catch (e: SecurityException) { fallback }
    }
}
