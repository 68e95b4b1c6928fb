package com.soltetix.messenger.chat

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.telephony.SmsManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.cheektext.mes.sager.tea.R
import com.soltetix.messenger.BaseActivity
import com.soltetix.messenger.utils.NumberUtils
import com.soltetix.messenger.withPermission

/** The send screen: sends the typed text to the number of its smsto: Uri. */
class SendActivity : BaseActivity() {
    private val recipient get() = intent.data!!.schemeSpecificPart
    private lateinit var editText: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = NumberUtils.formatNumber(this, recipient)
        editText = EditText(this)
        val button = Button(this).apply { setText(R.string.action_send) }
        button.setOnClickListener { send() }
        setContentView(LinearLayout(this).apply {
            addView(editText, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(button)
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == PERMISSIONS_SMS_CODE && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            send()
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private fun send() {
        withPermission(this, Manifest.permission.SEND_SMS, PERMISSIONS_SMS_CODE, getString(R.string.app_permissionRationale_sms)) {
            @Suppress("DEPRECATION")
            SmsManager.getDefault().sendTextMessage(recipient, null, editText.text.toString(), null, null)
            editText.text = null
        }
    }

    companion object {
        private const val PERMISSIONS_SMS_CODE = 0x2
    }
}
