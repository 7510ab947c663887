// Stand-in for the device's contacts and call-log providers, used by tests and the README start:
// Robolectric has neither. A small SQLite-backed provider answers the ContactsContract and CallLog URIs
// and columns the app's repositories use (query incl. PhoneLookup, insert, update, delete).
package stubs

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri
import android.provider.CallLog
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal
import android.telephony.PhoneNumberUtils
import org.robolectric.Robolectric

object DeviceStubs {
    internal lateinit var db: SQLiteDatabase

    /** Registers the provider for both authorities, empty. */
    fun install() {
        db = SQLiteDatabase.create(null)
        // In this stub, each raw contact is its own contact: contact_id is the raw _id, and
        // photo_thumb_uri repeats photo_uri. Android's contacts provider, by contrast, aggregates
        // several raw contacts into one contact and keeps a separate thumbnail.
        listOf(
            "CREATE TABLE raw_contacts(_id INTEGER PRIMARY KEY AUTOINCREMENT, starred INTEGER NOT NULL DEFAULT 0, photo_uri TEXT)",
            "CREATE TABLE data(_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data4 TEXT)",
            "CREATE VIEW contacts AS SELECT r._id AS _id, (SELECT data1 FROM data d WHERE d.raw_contact_id = r._id " +
                "AND d.mimetype = '${StructuredName.CONTENT_ITEM_TYPE}') AS display_name, r.photo_uri AS photo_uri, " +
                "r.photo_uri AS photo_thumb_uri, r.starred AS starred FROM raw_contacts r",
            "CREATE VIEW data_v AS SELECT d.*, d.raw_contact_id AS contact_id, c.display_name AS display_name, " +
                "c.photo_uri AS photo_uri, c.starred AS starred FROM data d JOIN contacts c ON c._id = d.raw_contact_id",
            "CREATE VIEW raw_v AS SELECT _id, _id AS contact_id, starred FROM raw_contacts",
            "CREATE TABLE calls(_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT, type INTEGER, date INTEGER, " +
                "duration INTEGER NOT NULL DEFAULT 0, photo_uri TEXT)",
        ).forEach(db::execSQL)
        Robolectric.setupContentProvider(DeviceProvider::class.java, ContactsContract.AUTHORITY)
        Robolectric.setupContentProvider(DeviceProvider::class.java, CallLog.AUTHORITY)
    }

    /** Adds a contact with its numbers; returns its id. */
    fun addContact(name: String, vararg numbers: String, starred: Boolean = false, photoUri: String? = null): String {
        val id = db.insert("raw_contacts", null, ContentValues().apply {
            put("starred", if (starred) 1 else 0); put("photo_uri", photoUri)
        })
        db.insert("data", null, row(id, StructuredName.CONTENT_ITEM_TYPE, name))
        numbers.forEach { db.insert("data", null, row(id, Phone.CONTENT_ITEM_TYPE, it)) }
        return id.toString()
    }

    /** Adds a call-log row (type a CallLog.Calls.*_TYPE, duration in seconds); returns its id. */
    fun addCall(number: String, type: Int, date: Long = System.currentTimeMillis(), duration: Long = 0L, name: String? = null): Long =
        db.insert("calls", null, ContentValues().apply {
            put("number", number); put("type", type); put("date", date); put("duration", duration); put("name", name)
        })

    /** A few contacts and calls for the README start. */
    fun seedSamples() {
        addContact("Alice Moreau", "+15550100001", starred = true)
        addContact("Bob Lindqvist", "+15550100002", "+15550100012")
        addContact("Chen Wei", "+15550100003")
        addContact("Dana Okafor")
        val now = System.currentTimeMillis()
        addCall("+15550100001", CallLog.Calls.INCOMING_TYPE, now - 3_600_000, 245, "Alice Moreau")
        addCall("+15550100002", CallLog.Calls.OUTGOING_TYPE, now - 7_200_000, 62, "Bob Lindqvist")
        addCall("+15550100099", CallLog.Calls.MISSED_TYPE, now - 86_400_000)
    }

    internal fun row(rawId: Long, mimetype: String, value: String) = ContentValues().apply {
        put("raw_contact_id", rawId); put("mimetype", mimetype); put("data1", value)
        if (mimetype == Phone.CONTENT_ITEM_TYPE) put("data4", PhoneNumberUtils.normalizeNumber(value))
    }
}

/** The provider behind both authorities; all rows live in [DeviceStubs.db]. */
class DeviceProvider : ContentProvider() {
    private val db get() = DeviceStubs.db

    private companion object {
        const val CONTACTS = 1; const val CONTACT = 2; const val PHONES = 3; const val EMAILS = 4; const val POSTALS = 5
        const val DATA = 6; const val RAW = 7; const val LOOKUP = 8; const val CALLS = 9; const val CALL = 10
        val matcher = UriMatcher(UriMatcher.NO_MATCH).apply {
            val c = ContactsContract.AUTHORITY
            addURI(c, "contacts", CONTACTS); addURI(c, "contacts/#", CONTACT)
            addURI(c, "data/phones", PHONES); addURI(c, "data/emails", EMAILS); addURI(c, "data/postals", POSTALS)
            addURI(c, "data", DATA); addURI(c, "raw_contacts", RAW); addURI(c, "phone_lookup/*", LOOKUP)
            addURI(CallLog.AUTHORITY, "calls", CALLS); addURI(CallLog.AUTHORITY, "calls/#", CALL)
        }
        val kinds = mapOf(PHONES to Phone.CONTENT_ITEM_TYPE, EMAILS to Email.CONTENT_ITEM_TYPE, POSTALS to StructuredPostal.CONTENT_ITEM_TYPE)
    }

    override fun onCreate() = true
    /**
     * getType answers null for every URI here, unlike Android's contacts and call-log providers,
     * which return the MIME type of the matched URI.
     */
    override fun getType(uri: Uri): String? = null

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        val m = matcher.match(uri)
        val b = SQLiteQueryBuilder()
        when (m) {
            CONTACTS -> b.tables = "contacts"
            CONTACT -> { b.tables = "contacts"; b.appendWhere("_id = ${uri.lastPathSegment!!.toLong()}") }
            PHONES, EMAILS, POSTALS -> { b.tables = "data_v"; b.appendWhere("mimetype = "); b.appendWhereEscapeString(kinds.getValue(m)) }
            DATA -> b.tables = "data_v"
            RAW -> b.tables = "raw_v"
            CALLS -> b.tables = "calls"
            CALL -> { b.tables = "calls"; b.appendWhere("_id = ${uri.lastPathSegment!!.toLong()}") }
            // Phone lookup here yields rows of the contacts view without the matched number's
            // columns, unlike Android's PhoneLookup, which also returns the number, type and
            // label.
            LOOKUP -> {
                // Contacts having a number that PhoneNumberUtils takes for the looked-up one.
                val number = uri.lastPathSegment!!
                val ids = db.rawQuery("SELECT contact_id, data1 FROM data_v WHERE mimetype = ?", arrayOf(Phone.CONTENT_ITEM_TYPE)).use { c ->
                    buildSet { while (c.moveToNext()) if (PhoneNumberUtils.compare(number, c.getString(1))) add(c.getLong(0)) }
                }
                b.tables = "contacts"
                b.appendWhere("_id IN (${ids.joinToString(",").ifEmpty { "-1" }})")
            }
            else -> throw IllegalArgumentException("Unknown URI $uri")
        }
        return b.query(db, projection, selection, args, null, null, sort)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val table = when (matcher.match(uri)) { DATA -> "data"; RAW -> "raw_contacts"; CALLS -> "calls"; else -> throw IllegalArgumentException("$uri") }
        return Uri.withAppendedPath(uri, db.insert(table, null, values).toString())
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?): Int = when (matcher.match(uri)) {
        CONTACTS -> db.update("raw_contacts", values, selection, args)
        DATA -> db.update("data", values, selection, args)
        CALLS -> db.update("calls", values, selection, args)
        else -> throw IllegalArgumentException("$uri")
    }

    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int = when (matcher.match(uri)) {
        CONTACT -> {
            val id = uri.lastPathSegment!!
            db.delete("data", "raw_contact_id = ?", arrayOf(id))
            db.delete("raw_contacts", "_id = ?", arrayOf(id))
        }
        DATA -> db.delete("data", selection, args)
        CALLS -> db.delete("calls", selection, args)
        CALL -> db.delete("calls", "_id = ?", arrayOf(uri.lastPathSegment!!))
        else -> throw IllegalArgumentException("$uri")
    }
}
