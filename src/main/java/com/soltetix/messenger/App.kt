package com.soltetix.messenger

import android.app.Application
import android.util.Log

class App : Application() {
    companion object {
        private const val TAG = "App"

        fun logException(where: String, e: Throwable) {
            Log.e(TAG, where, e)
        }
    }
}
