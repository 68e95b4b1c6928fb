/*
 * Formats a number for the default locale's country, or returns it unchanged when formatting
 * fails.
 */
package com.soltetix.messenger.utils

import android.content.Context
import android.telephony.PhoneNumberUtils
import java.util.Locale

object NumberUtils {
    fun formatNumber(context: Context, number: String): String =
        PhoneNumberUtils.formatNumber(number, Locale.getDefault().country) ?: number
}
