package com.soltetix.messenger.db

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri

/** The app's messages and their parts, as content://AUTHORITY/<table>[/<id>]. */
class Provider : ContentProvider() {
    private lateinit var helper: SQLiteOpenHelper

    override fun onCreate(): Boolean {
        helper = object : SQLiteOpenHelper(context, "messenger.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY, address TEXT, date INTEGER)")
                db.execSQL("CREATE TABLE parts (_id INTEGER PRIMARY KEY, message_id INTEGER, content_type TEXT, data TEXT, text TEXT)")
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val (where, args) = if (uri.pathSegments.size > 1) "_id = ?" to arrayOf(uri.lastPathSegment) else selection to selectionArgs
        return helper.readableDatabase.query(uri.pathSegments[0], projection, where, args, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri =
        ContentUris.withAppendedId(uri, helper.writableDatabase.insert(uri.pathSegments[0], null, values))

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) =
        throw UnsupportedOperationException()

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = throw UnsupportedOperationException()

    override fun getType(uri: Uri): String? = null

    companion object {
        val messagesUri: Uri = Uri.parse("content://com.soltetix.messenger.db/messages")
        val partsUri: Uri = Uri.parse("content://com.soltetix.messenger.db/parts")
    }
}
