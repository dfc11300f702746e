/*
 * A ConstraintLayout menu whose content comes from the layout resource tied to the chosen
 * MenuLayout. Assigning the layout property logs the choice, inflates that resource into this view
 * and paints the background with the dark primary color.
 */
package com.briledor.android.library.components.menu

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import app.shared.library.core.ColorIds
import app.resources.DialogLayoutIds

import app.util.LoggingUtils

class BriledorMenuView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The initial value is assigned without running the setter, so nothing is inflated until
     * layout is set.
     */
    var layout: MenuLayout = MenuLayout.Orientation
        set(value) {
            field = value
            LoggingUtils.logDebug("BriledorMenuView", "layoutRes=" + field)

            // Only Horizontal and Vertical carry a resource, so assigning Orientation makes this
            // throw.
            val layoutRes = field.layoutRes!!
            inflate(context, layoutRes, this)
            setBackgroundColor(ContextCompat.getColor(context, ColorIds.darkPrimaryColor))
        }

    enum class MenuLayout(val layoutRes: Int?) {
        Horizontal(DialogLayoutIds.common_view_briledor_menu_horizontal),
        Vertical(DialogLayoutIds.common_view_briledor_menu_vertical),
        Orientation(null)
    }

}
