/*
 * Screen built in code that sends one SMS to the number in its smsto: data and shows that number,
 * formatted, as the title.
 */
package com.soltetix.messenger.chat

import android.Manifest
import android.os.Bundle
import android.telephony.SmsManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.cheektext.mes.sager.tea.R
import com.soltetix.messenger.BaseActivity
import com.soltetix.messenger.utils.NumberUtils
import com.soltetix.messenger.withPermission

/** The send screen for an smsto: Uri. */
class SendActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The data Uri is required; for smsto:6505550100 the scheme-specific part is 6505550100.
        val recipient = intent.data!!.schemeSpecificPart
        supportActionBar?.title = NumberUtils.formatNumber(this, recipient)

        val editText = EditText(this)
        val button = Button(this)
        button.setText(R.string.action_send)
        button.setOnClickListener {
            // Without the permission, the first click only asks for it and the text stays, so the
            // user must click again after granting.
            withPermission(this, Manifest.permission.SEND_SMS, 0x2, getString(R.string.app_permissionRationale_sms)) {
                SmsManager.getDefault().sendTextMessage(recipient, null, editText.text.toString(), null, null)
                editText.text = null
            }
        }
        // The edit box comes first and the button second; the screen test finds them by this child
        // order.
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(editText)
            addView(button)
        })
    }
}
