package com.soltetix.messenger.utils

import android.content.Context
import android.telephony.PhoneNumberUtils
import android.telephony.TelephonyManager
import java.util.Locale

object NumberUtils {
    /** The number formatted for the SIM's country, or the device's, or as it came. */
    fun formatNumber(context: Context, number: String): String {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val country = telephony?.simCountryIso.orEmpty().ifEmpty { Locale.getDefault().country }
        return PhoneNumberUtils.formatNumber(number, country.uppercase(Locale.ROOT)) ?: number
    }
}
