/*
 * Reserves a blank strip as tall as the system status bar, spanning the full width it is offered.
 */
package com.briledor.android.library.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View

import app.util.DensityUtils

class FakeStatusBarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private fun getStatusBarHeight(): Int {
        // getIdentifier returns 0 when the platform dimen is absent, and in that case the height
        // falls back to 5 dp converted to pixels.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            DensityUtils.dpToPx(context, 5)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = getStatusBarHeight()
        // The height spec is ignored, and the width takes the spec size whatever its mode.
        val width = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(width, height)
    }
}
