package com.soltetix.messenger.utils

import android.content.Context
import android.telephony.PhoneNumberUtils
import java.util.Locale

object NumberUtils {
    /** The number formatted for the device's country, or as it came. */
    fun formatNumber(context: Context, number: String): String =
        PhoneNumberUtils.formatNumber(number, Locale.getDefault().country) ?: number
}
