package com.soltetix.messenger.db

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri

/** The app's messages and their parts, as content://com.soltetix.messenger.db/<table>[/<id>]. */
class Provider : ContentProvider() {
    private val db by lazy {
        object : SQLiteOpenHelper(context, "messenger.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY, address TEXT, date INTEGER)")
                db.execSQL("CREATE TABLE parts (_id INTEGER PRIMARY KEY, message_id INTEGER, content_type TEXT, data TEXT, text TEXT)")
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }.writableDatabase
    }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?) =
        if (uri.pathSegments.size > 1) db.query(uri.pathSegments[0], projection, "_id = ?", arrayOf(uri.lastPathSegment), null, null, null)
        else db.query(uri.pathSegments[0], projection, selection, selectionArgs, null, null, sortOrder)

    override fun insert(uri: Uri, values: ContentValues?) = ContentUris.withAppendedId(uri, db.insert(uri.pathSegments[0], null, values))

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException()

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = throw UnsupportedOperationException()

    override fun getType(uri: Uri): String? = null

    companion object {
        val messagesUri: Uri = Uri.parse("content://com.soltetix.messenger.db/messages")
        val partsUri: Uri = Uri.parse("content://com.soltetix.messenger.db/parts")
    }
}
