// Stand-in for the zoomable image view library, which no reachable registry serves:
// an ImageView whose setZoom scales the view by that factor.
package com.ortiz.touchview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class TouchImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    var currentZoom = 1f
        private set

    fun setZoom(scale: Float) {
        currentZoom = scale
        scaleX = scale
        scaleY = scale
    }
}
