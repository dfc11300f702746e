/*
 * Dock entry that inflates an icon, a label and a notification badge, fills the icon and label
 * from XML attributes at construction, and later rebinds them from an Action. bindAction remembers
 * the last bound action, so binding the same one again refreshes only the badge. setItemSize and
 * adjustNotificationMargins adjust the icon and badge layout.
 */
package com.briledor.android.launcher.home

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.briledor.android.launcher.R
import app.launcher.apps.Action
import app.launcher.home.view.HomeActionGridItemView.ItemSizes
import com.briledor.android.modules.launcher.icon.IconView

class DockItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Null until the first bindAction, and writable only from inside this view.
     */
    var action: Action? = null
        private set

    init {
        inflate(context, R.layout.launcher_pho_view_dock_item, this)

        context.obtainStyledAttributes(
                attrs,
                R.styleable.DockItemView,
                0,
                0
        ).also {
            // Index 0: icon drawable, index 1: label
            val iconDrawable = it.getDrawable(0)
            // Both values are read before recycle, because a TypedArray must not be used after it
            // is recycled.
            val label = it.getString(1)
            it.recycle()

            findViewById<IconView>(R.id.dockItemImageView).setImageDrawable(iconDrawable)
            findViewById<TextView>(R.id.dockItemTextView).text = label
        }
    }

    fun bindAction(action: Action) {
        // Binding the same action again, such as for a badge-only change, skips reloading the icon
        // and label. The badge below is updated either way.
        if (action != this.action) {
            findViewById<IconView>(R.id.dockItemImageView).let {
                action.loadIconInto(it)
            }
            findViewById<TextView>(R.id.dockItemTextView).text = action.resolveLabel(context)
        }
        // The notification image is visible exactly when action.hasNotification is true.
        findViewById<ImageView>(R.id.dockItemNotificationImageView).visibility = if (action.hasNotification) View.VISIBLE else View.GONE

        this.action = action
    }

    fun adjustNotificationMargins() {
        findViewById<ImageView>(R.id.dockItemNotificationImageView).apply {
            with(layoutParams as ConstraintLayout.LayoutParams) {
                // Both marginEnd and rightMargin are set, so the badge gets the same end offset in
                // either layout direction.
                topMargin = this@DockItemView.context.resources.getDimensionPixelOffset(R.dimen.default_padding_x1)
                marginEnd = this@DockItemView.context.resources.getDimensionPixelOffset(R.dimen.default_padding_x0_75)
                rightMargin = this@DockItemView.context.resources.getDimensionPixelOffset(R.dimen.default_padding_x0_75)
            }
        }
    }

    fun setItemSize(itemSize: ItemSizes.ItemSize) {
        findViewById<IconView>(R.id.dockItemImageView).apply {
            with(layoutParams) {
                width = itemSize.iconSize.x
                height = itemSize.iconSize.y
            }
            // Reassigning the same params object goes through setLayoutParams, which requests a
            // new layout so the new width and height take effect.
            layoutParams = layoutParams
            setRootSize(itemSize.iconSize.x, itemSize.iconSize.y)
        }
    }
}
