package com.soltetix.messenger

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.telephony.PhoneNumberUtils
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The device's contacts, which Robolectric lacks: PhoneLookup and Phone queries over [rows] (name to number). */
class Contacts : ContentProvider() {
    val rows = mutableListOf<Pair<String, String>>()

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
        MatrixCursor(arrayOf("_id", "display_name", "data1")).apply {
            val path = uri.pathSegments
            rows.forEachIndexed { i, (name, number) ->
                val match = when {
                    path[0] == "phone_lookup" -> PhoneNumberUtils.compare(number, path[1])
                    path.size > 2 -> name.contains(path[2], true) || number.contains(path[2])
                    else -> true
                }
                if (match) addRow(arrayOf(i, name, number))
            }
        }

    override fun onCreate() = true
    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0

    companion object {
        fun install(vararg contacts: Pair<String, String>) =
            Robolectric.setupContentProvider(Contacts::class.java, "com.android.contacts").rows.addAll(contacts)
    }
}

/** Runs the main looper until [condition] holds, while loaders and tasks work on their threads. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
