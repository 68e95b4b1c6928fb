package com.soltetix.messenger.db

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.BaseColumns

/** A message row of [Provider.messagesUri]; its parts come from [Provider.partsUri]. */
class Message(cursor: Cursor) {
    val id = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID))
    var parts: List<Part>? = null
        private set

    /** Reads this message's parts in their order; text parts only when [includeText] is set. */
    fun loadParts(context: Context, includeText: Boolean) {
        val selection = "message_id = ?" + if (includeText) "" else " AND content_type NOT LIKE 'text/%'"
        context.contentResolver.query(Provider.partsUri, null, selection, arrayOf(id.toString()), BaseColumns._ID)?.use {
            parts = generateSequence { if (it.moveToNext()) Part(it) else null }.toList()
        }
    }

    class Part(cursor: Cursor) {
        val contentType: String = cursor.getString(cursor.getColumnIndexOrThrow("content_type"))
        val data: Uri? = cursor.getString(cursor.getColumnIndexOrThrow("data"))?.let(Uri::parse)
    }
}
