/*
 * Lets the user pick a message recipient by searching the contact list. A SENDTO intent that
 * already names a recipient is sent straight on to the send screen. Otherwise every edit to the
 * search field is passed to the hosted ContactListFragment. The clear button and the two
 * keyboard-mode toggles are shown or hidden to match the field's text and input type.
 */
package com.soltetix.messenger.chat

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.cheektext.mes.sager.tea.R
import com.soltetix.messenger.BaseActivity
import com.soltetix.messenger.main.ContactListFragment
import kotlinx.android.synthetic.main.activity_recipientinput.*

class RecipientInputActivity : BaseActivity() {

    private lateinit var contactListFragment: ContactListFragment

    // A first up-press clears a non-empty search, and only an empty field lets up-navigation
    // leave.
    override fun onSupportNavigateUp(): Boolean {
        return if (!TextUtils.isEmpty(editText_search.text)) {
            // Clearing the text fires the text watcher, which re-runs the search and updates the
            // buttons.
            editText_search.setText(null)
            true
        } else {
            super.onSupportNavigateUp()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.action == Intent.ACTION_SENDTO) {
            // A SENDTO intent with a recipient goes straight to the send screen
            if (intent.data?.schemeSpecificPart != null) {
                // The scheme-specific part holds the recipient, so "sms:123" is forwarded as
                // "smsto:123".
                startActivity(Intent(this, navigator().sendActivity()).setData(Uri.parse("smsto:" + intent.data.schemeSpecificPart)))
                // finish() only schedules the close, so the setup below still runs for this
                // instance.
                finish()
            }
        }

        setContentView(R.layout.activity_recipientinput)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        contactListFragment = ContactListFragment.newInstance(1)
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.frameLayout, contactListFragment)
            commit()
        }

        button_clearSearch.setOnClickListener {
            editText_search.setText("")
        }

        button_keyboardNumeric.setOnClickListener {
            // Changing the input type doesn't fire the text watcher, so the buttons are refreshed
            // here directly.
            editText_search.inputType = InputType.TYPE_CLASS_PHONE
            updateSearchButtons()
        }
        button_keyboardAlpha.setOnClickListener {
            editText_search.inputType = InputType.TYPE_CLASS_TEXT
            updateSearchButtons()
        }

        // Only afterTextChanged is used, so every change, including programmatic clears, triggers
        // a search.
        editText_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                performSearch()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Sets the starting button state for the empty field and its default input type.
        updateSearchButtons()
    }

    override fun onResume() {
        super.onResume()
        editText_search.requestFocus()
    }

    private fun updateSearchButtons() {
        // With empty text only the toggle for the other keyboard shows; in phone mode the alpha
        // button is visible and the numeric one is hidden. With any text, only the clear button
        // shows.
        if (editText_search.text.toString().isEmpty()) {
            button_clearSearch.visibility = View.GONE
            button_keyboardNumeric.visibility =
                if (editText_search.inputType == InputType.TYPE_CLASS_PHONE) View.GONE else View.VISIBLE
            button_keyboardAlpha.visibility =
                if (editText_search.inputType != InputType.TYPE_CLASS_PHONE) View.GONE else View.VISIBLE
        } else {
            button_clearSearch.visibility = View.VISIBLE
            button_keyboardNumeric.visibility = View.GONE
            button_keyboardAlpha.visibility = View.GONE
        }
    }

    private fun performSearch() {
        contactListFragment.search(editText_search.text.toString())
        updateSearchButtons()
    }
}
