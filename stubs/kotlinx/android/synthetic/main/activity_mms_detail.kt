// Stand-in for Kotlin Android Extensions' synthetic views (Gradle only).
package kotlinx.android.synthetic.main.activity_mms_detail

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import com.cheektext.mes.sager.tea.R
import com.ortiz.touchview.TouchImageView

/**
 * Finds the view again on each access, whereas the plugin caches it.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.image_detail: TouchImageView get() = findViewById(R.id.image_detail)
