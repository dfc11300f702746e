/*
 * Keypad grid that, when given an exact width and height, stretches each card to an equal share of
 * its height before the usual GridLayout measuring runs. onMeasure decides whether the resize
 * applies, and resizeChildren writes the new height into each direct child and into that child's
 * own children.
 */
package com.briledor.android.modules.dialer.compose

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

import app.util.DensityUtils

import androidx.gridlayout.widget.GridLayout

/**
 * Dialer layout to put grid of numbers
 */
class DialerGridLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GridLayout(context, attrs, defStyleAttr){

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        // The measured size is taken straight from the specs; super.onMeasure below then measures
        // with the new child heights.
        setMeasuredDimension(widthSize, heightSize)
        // This applies only with exact sizes on both axes, at least one row and at least one
        // child; otherwise children keep their own heights.
        if(rowCount > 0 && childCount > 0 && widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY){
            resizeChildren(widthSize, heightSize)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun resizeChildren(width: Int, height: Int){
        // Each row's share minus the 2dp of top and bottom margins: 800px over 4 rows at 3px per
        // dp gives 200 - 6 = 194px.
        val cardHeight = (height / rowCount) - DensityUtils.dpToPx(context, 1) * 2
        val nbChild = childCount
        for(i in 0 until nbChild){
            getChildAt(i)?.let {
                if(it.layoutParams != null){
                    it.layoutParams.height = cardHeight
                    it.setLayoutParams(it.layoutParams)
                }
                // The views inside a card get the same height, so its text view fills the card.
                if(it is ViewGroup){
                    if(it.childCount > 0){
                        val childNb = it.childCount
                        for(k in 0 until childNb){
                            it.getChildAt(k)?.let {
                                if(it.layoutParams != null){
                                    it.layoutParams.height = cardHeight
                                    it.setLayoutParams(it.layoutParams)
                                    it.invalidate()
                                }
                            }
                        }
                    }

                }
                it.invalidate()
            }
        }
    }
}
