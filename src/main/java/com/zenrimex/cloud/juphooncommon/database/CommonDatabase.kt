package com.zenrimex.cloud.juphooncommon.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The contacts of the logged-in user, one database per user: the people the account server has
 * resolved for this user (see DataOperation.batchQueryServerUid). Queries made before a user's
 * database is open find nothing.
 */
object CommonDatabase {
    private var helper: SQLiteOpenHelper? = null

    @Synchronized
    fun open(context: Context, userId: String) {
        helper?.close()
        helper = object : SQLiteOpenHelper(context, "contacts_$userId.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL("CREATE TABLE contact (server_uid TEXT PRIMARY KEY, user_id TEXT, display_name TEXT)")
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
    }

    @Synchronized
    private fun db(): SQLiteDatabase? = helper?.writableDatabase

    /** Keeps the contacts, replacing those with the same server uid. */
    fun saveContacts(contacts: List<CommonContactData>) {
        val db = db() ?: return
        for (contact in contacts) {
            val values = ContentValues()
            values.put("server_uid", contact.serverUid)
            values.put("user_id", contact.userId)
            values.put("display_name", contact.displayName)
            db.insertWithOnConflict("contact", null, values, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    private fun query(where: String, vararg args: String): List<CommonContactData>? {
        val db = db() ?: return null
        db.rawQuery("SELECT server_uid, user_id, display_name FROM contact WHERE $where ORDER BY display_name", args).use {
            val contacts = ArrayList<CommonContactData>()
            while (it.moveToNext()) {
                contacts.add(CommonContactData(it.getString(0), it.getString(1), it.getString(2)))
            }
            return contacts
        }
    }

    fun queryContactByUserId(userId: String): CommonContactData? = query("user_id = ?", userId)?.firstOrNull()

    fun queryContactByServerUid(serverUid: String): CommonContactData? = query("server_uid = ?", serverUid)?.firstOrNull()

    /** The contact's server uid, or "" when the user is not a known contact. */
    fun getServerUidByUserId(userId: String): String = queryContactByUserId(userId)?.serverUid ?: ""

    fun queryAllContact(): List<CommonContactData>? = query("1")

    fun queryContactByDisplayName(displayName: String): List<CommonContactData>? =
            query("display_name LIKE ?", "%$displayName%")

    fun queryContactByDisplayNameOrUserId(keyword: String): List<CommonContactData>? =
            query("display_name LIKE ? OR user_id LIKE ?", "%$keyword%", "%$keyword%")
}
