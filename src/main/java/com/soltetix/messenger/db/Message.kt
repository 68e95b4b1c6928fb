/*
 * Wraps a message row and loads its parts from the provider's parts table in row order, with text
 * parts left out if asked.
 */
package com.soltetix.messenger.db

import android.content.Context
import android.database.Cursor
import android.net.Uri

class Message(cursor: Cursor) {
    private val id = cursor.getString(cursor.getColumnIndexOrThrow("_id"))
    var parts: List<Part>? = null

    /** Reads the parts in their order, text parts only if [includeText]. */
    fun loadParts(context: Context, includeText: Boolean) {
        // Without text this becomes message_id = ? AND content_type NOT LIKE 'text/%', which keeps
        // for example image/png parts.
        val selection = "message_id = ?" + if (includeText) "" else " AND content_type NOT LIKE 'text/%'"
        // If the query returns null, parts keeps its previous value.
        context.contentResolver.query(Provider.partsUri, null, selection, arrayOf(id), "_id")?.use {
            parts = generateSequence { if (it.moveToNext()) Part(it) else null }.toList()
        }
    }

    class Part(cursor: Cursor) {
        val contentType: String = cursor.getString(cursor.getColumnIndexOrThrow("content_type"))
        val data: Uri? = cursor.getString(cursor.getColumnIndexOrThrow("data"))?.let(Uri::parse)
    }
}
