// Stand-in for a zoomable image view library that no registry here serves.
package com.ortiz.touchview

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class TouchImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    /**
     * Scales the whole view, whereas the library's TouchImageView zooms the image inside an
     * unchanged view.
     */
    fun setZoom(scale: Float) {
        scaleX = scale
        scaleY = scale
    }
}
