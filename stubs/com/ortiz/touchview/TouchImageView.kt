// Stand-in for a zoomable image view library that no reachable registry serves: setZoom scales the view.
package com.ortiz.touchview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class TouchImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    fun setZoom(scale: Float) {
        scaleX = scale
        scaleY = scale
    }
}
