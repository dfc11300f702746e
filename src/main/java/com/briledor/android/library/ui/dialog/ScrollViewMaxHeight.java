/*
 * Caps how tall a ScrollView may measure itself. onMeasure takes the height the parent offers,
 * swaps in maxHeight when a limit is set and the offer is larger, then hands the result to
 * ScrollView's own measuring. setMaxHeight only stores the limit, so it takes effect on the next
 * measure pass.
 */
package com.briledor.android.library.ui.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ScrollView;

public class ScrollViewMaxHeight extends ScrollView
{
    // ================================================================================================
    //  Constant
    // ================================================================================================
    public static int NO_MAX_HEIGHT = -1;

    // ================================================================================================
    //  Attributes
    // ================================================================================================
    public int maxHeight = NO_MAX_HEIGHT;

    // ================================================================================================
    //  Constructor
    // ================================================================================================
    public ScrollViewMaxHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // ================================================================================================
    //  Setter
    // ================================================================================================
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    // ================================================================================================
    //  Override
    // ================================================================================================
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            int finalHeight;
            int availableHeight = MeasureSpec.getSize(heightMeasureSpec);
            // Example: parent offers 800 and maxHeight is 500, so finalHeight is 500; if the
            // parent offers 300, finalHeight stays 300.
            if (maxHeight == NO_MAX_HEIGHT || availableHeight <= maxHeight) {
                finalHeight = availableHeight;
            } else {
                finalHeight = maxHeight;
            }
            // The incoming mode is dropped and replaced with AT_MOST, so the result is an upper
            // bound whatever mode the parent used.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.AT_MOST);
        } catch (Exception e) {
            // On failure, measuring continues below with the spec as it was before the failed
            // step.
            Log.e("onMesure", "Error forcing height", e);
        } finally {
            // This runs in finally so super.onMeasure is always reached, because a view must set
            // its measured size.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
