/*
 * Base screen that finishes on Up and hands out Navigator, which gives the send screen's class for
 * building intents.
 */
package com.soltetix.messenger

import androidx.appcompat.app.AppCompatActivity
import com.soltetix.messenger.chat.SendActivity

open class BaseActivity : AppCompatActivity() {
    fun navigator() = Navigator

    // No parent is declared, so Up leaves.
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}

object Navigator {
    fun sendActivity() = SendActivity::class.java
}
