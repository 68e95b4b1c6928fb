package com.soltetix.messenger.chat

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.telephony.SmsManager
import android.widget.Button
import android.widget.EditText
import com.cheektext.mes.sager.tea.R
import com.soltetix.messenger.BaseActivity
import com.soltetix.messenger.utils.NumberUtils
import com.soltetix.messenger.withPermission

/** The send screen: started with smsto:<recipient>, it sends the typed text to that number. */
class SendActivity : BaseActivity() {
    private lateinit var recipient: String
    private lateinit var editText: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        recipient = intent.data!!.schemeSpecificPart
        supportActionBar?.title = NumberUtils.formatNumber(this, recipient)
        editText = findViewById(R.id.editText_message)
        findViewById<Button>(R.id.button_send).setOnClickListener { send() }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == PERMISSIONS_SMS_CODE && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            send()
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private fun send() {
        withPermission(
            this,
            Manifest.permission.SEND_SMS,
            PERMISSIONS_SMS_CODE,
            getString(R.string.app_permissionRationale_sms)
        ) {
            @Suppress("DEPRECATION")
            SmsManager.getDefault().sendTextMessage(recipient, null, editText.text.toString(), null, null)
            editText.text = null
        }
    }

    companion object {
        private const val PERMISSIONS_SMS_CODE = 0x2
    }
}
