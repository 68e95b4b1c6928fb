// Stand-in for Kotlin Android Extensions' synthetic views (Gradle only).
package kotlinx.android.synthetic.main.activity_recipientinput

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import com.cheektext.mes.sager.tea.R

/**
 * Calls findViewById every time; the plugin caches views per activity.
 */
val Activity.editText_search: EditText get() = findViewById(R.id.editText_search)
val Activity.button_clearSearch: Button get() = findViewById(R.id.button_clearSearch)
val Activity.button_keyboardNumeric: Button get() = findViewById(R.id.button_keyboardNumeric)
val Activity.button_keyboardAlpha: Button get() = findViewById(R.id.button_keyboardAlpha)
