/*
 * Logs caught exceptions at error level under the tag App, with the caller's place as the message.
 */
package com.soltetix.messenger

import android.app.Application
import android.util.Log

class App : Application() {
    companion object {
        fun logException(where: String, e: Throwable) {
            Log.e("App", where, e)
        }
    }
}
