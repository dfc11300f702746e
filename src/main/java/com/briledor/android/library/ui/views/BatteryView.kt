/*
 * Shows a battery level as a percentage label plus an icon picked from a charging or a
 * non-charging drawable set. Assigning percent or charging, directly or through setStatus, reruns
 * updateView, which rewrites both child views from the current pair of values. The child lookups
 * only work after init has inflated the layout into this view.
 */
package com.briledor.android.library.ui.views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import app.resources.DialogLayoutIds
import app.resources.DialogViewIds
import app.resources.DrawableRes
import f.e.a.b.n.ui.isPortrait

class BatteryView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : androidx.constraintlayout.widget.ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Each assignment redraws at once. Since init does not call updateView, the label and icon
     * only reflect these values after the first assignment.
     */
    var percent: Int = 100
        set(value) {
            field = value
            updateView()
        }
    var charging: Boolean = false
        set(value) {
            field = value
            updateView()
        }


    init {
        inflate(context, DialogLayoutIds.common_view_battery, this)


        background = ContextCompat.getDrawable(context, DrawableRes.selectable_item_background_circle)
        isClickable = true

        // Size in pixels
        findViewById<TextView>(DialogViewIds.textBatteryTextView).setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            if (isPortrait) 20f else 25f
        )
    }

    /**
     * Assigns the two values in order, so updateView runs twice, and the first pass combines the
     * new percent with the old charging flag.
     */
    fun setStatus(percent: Int, charging: Boolean) {
        this.percent = percent
        this.charging = charging
    }

    fun updateView() {
        findViewById<TextView>(DialogViewIds.textBatteryTextView).text = "$percent%"

        findViewById<ImageView>(DialogViewIds.iconBatteryImageView).setImageResource(
            if (charging) {
                // Bands are chosen by range. For example, percent 25 while charging falls in
                // 20..29 and shows the charging_30 icon. Anything above 89, including values over
                // 100, takes the full icon.
                when (percent) {
                    in 0..19 -> DrawableRes.ic_battery_charging_20_white_48dp
                    in 20..29 -> DrawableRes.ic_battery_charging_30_white_48dp
                    in 30..49 -> DrawableRes.ic_battery_charging_50_white_48dp
                    in 50..59 -> DrawableRes.ic_battery_charging_60_white_48dp
                    in 60..79 -> DrawableRes.ic_battery_charging_80_white_48dp
                    in 80..89 -> DrawableRes.ic_battery_charging_90_white_48dp
                    else -> DrawableRes.ic_battery_charging_full_white_48dp
                }
            } else {
                when (percent) {
                    in 0..19 -> DrawableRes.ic_battery_20_white_48dp
                    in 20..29 -> DrawableRes.ic_battery_30_white_48dp
                    in 30..49 -> DrawableRes.ic_battery_50_white_48dp
                    in 50..59 -> DrawableRes.ic_battery_60_white_48dp
                    in 60..79 -> DrawableRes.ic_battery_80_white_48dp
                    in 80..89 -> DrawableRes.ic_battery_90_white_48dp
                    else -> DrawableRes.ic_battery_full_white_48dp
                }
            }
        )
    }
}
