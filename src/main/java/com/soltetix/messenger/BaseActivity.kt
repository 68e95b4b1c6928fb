package com.soltetix.messenger

import androidx.appcompat.app.AppCompatActivity
import com.soltetix.messenger.chat.SendActivity

open class BaseActivity : AppCompatActivity() {
    fun navigator() = Navigator

    // No screen declares a parent, so Up leaves the screen.
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}

object Navigator {
    fun sendActivity() = SendActivity::class.java
}
