package com.soltetix.messenger.db

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import android.provider.BaseColumns

/** The app's messages and their parts: content://AUTHORITY/<table>[/<id>]. */
class Provider : ContentProvider() {
    private lateinit var helper: SQLiteOpenHelper

    override fun onCreate(): Boolean {
        helper = object : SQLiteOpenHelper(context, "messenger.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY, address TEXT, date INTEGER)")
                db.execSQL(
                    "CREATE TABLE parts (_id INTEGER PRIMARY KEY, message_id INTEGER, " +
                        "content_type TEXT, data TEXT, text TEXT)"
                )
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
        return true
    }

    /** The table and, for a row's Uri, the selection narrowed to its id. */
    private fun where(uri: Uri, selection: String?, args: Array<out String>?): Triple<String, String?, Array<out String>?> {
        if (uri.pathSegments.size < 2) return Triple(uri.pathSegments[0], selection, args)
        val byId = "${BaseColumns._ID} = ?" + (selection?.let { " AND ($it)" } ?: "")
        return Triple(uri.pathSegments[0], byId, arrayOf(uri.lastPathSegment!!) + args.orEmpty())
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val (table, where, args) = where(uri, selection, selectionArgs)
        return helper.readableDatabase.query(table, projection, where, args, null, null, sortOrder).apply {
            setNotificationUri(context!!.contentResolver, uri)
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = helper.writableDatabase.insert(uri.pathSegments[0], null, values)
        context!!.contentResolver.notifyChange(uri, null)
        return ContentUris.withAppendedId(uri, id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        val (table, where, args) = where(uri, selection, selectionArgs)
        return helper.writableDatabase.update(table, values, where, args)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val (table, where, args) = where(uri, selection, selectionArgs)
        return helper.writableDatabase.delete(table, where, args)
    }

    override fun getType(uri: Uri): String? = null

    companion object {
        const val AUTHORITY = "com.soltetix.messenger.db"
        val messagesUri: Uri = Uri.parse("content://$AUTHORITY/messages")
        val partsUri: Uri = Uri.parse("content://$AUTHORITY/parts")
    }
}
