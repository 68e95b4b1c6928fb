/*
 * Stores messages and parts in a private SQLite database that is created on first use, and serves
 * them by URI. The first path segment picks the table, and an optional second segment selects one
 * row by _id.
 */
package com.soltetix.messenger.db

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.net.Uri

/** Messages and their parts: content://com.soltetix.messenger.db/<table>[/<id>]. */
class Provider : ContentProvider() {
    /**
     * Opened lazily on the first query or insert; CREATE TABLE IF NOT EXISTS makes reopening an
     * existing database harmless.
     */
    private val db by lazy {
        context!!.openOrCreateDatabase("messenger.db", 0, null).apply {
            execSQL("CREATE TABLE IF NOT EXISTS messages (_id INTEGER PRIMARY KEY, address TEXT)")
            execSQL("CREATE TABLE IF NOT EXISTS parts (_id INTEGER PRIMARY KEY, message_id INTEGER, content_type TEXT, data TEXT)")
        }
    }

    override fun onCreate() = true

    /**
     * With an id segment, the caller's selection and sort are replaced: .../parts/7 reads only the
     * row with _id 7.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?) =
        if (uri.pathSegments.size > 1) db.query(uri.pathSegments[0], projection, "_id = ?", arrayOf(uri.lastPathSegment), null, null, null)
        else db.query(uri.pathSegments[0], projection, selection, selectionArgs, null, null, sortOrder)

    /**
     * The returned Uri ends in the new row id, or in -1 when SQLite's insert fails.
     */
    override fun insert(uri: Uri, values: ContentValues?) = ContentUris.withAppendedId(uri, db.insert(uri.pathSegments[0], null, values))

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun getType(uri: Uri): String? = null

    companion object {
        val messagesUri: Uri = Uri.parse("content://com.soltetix.messenger.db/messages")
        val partsUri: Uri = Uri.parse("content://com.soltetix.messenger.db/parts")
    }
}
