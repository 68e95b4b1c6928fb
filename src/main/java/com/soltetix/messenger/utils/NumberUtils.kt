package com.soltetix.messenger.utils

import android.content.Context
import android.telephony.PhoneNumberUtils
import android.telephony.TelephonyManager
import java.util.Locale

object NumberUtils {
    /** The number formatted for the SIM's country, else the device's, or as it came. */
    fun formatNumber(context: Context, number: String): String {
        val sim = (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.simCountryIso
        val country = sim.orEmpty().ifEmpty { Locale.getDefault().country }.uppercase(Locale.ROOT)
        return PhoneNumberUtils.formatNumber(number, country) ?: number
    }
}
