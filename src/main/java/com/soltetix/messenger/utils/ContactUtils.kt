/*
 * Reads the display name from a positioned lookup cursor; a missing column throws.
 */
package com.soltetix.messenger.utils

import android.database.Cursor
import android.provider.ContactsContract

object ContactUtils {
    fun getDisplayName(cursor: Cursor): String? =
        cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME))
}
