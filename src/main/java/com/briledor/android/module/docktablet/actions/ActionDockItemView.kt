/*
 * Renders one action of a tablet dock as a label plus an icon inside an inflated layout, and
 * reports clicks on it to a listener. Assigning dockAction or rounded re-runs bindView, which
 * recolors the text and icon and picks one of four background drawables from the selected state
 * and the rounded flag. The tints are read in init before anything is bound, so they must stay
 * initialized ahead of the first setter call.
 */
package com.briledor.android.module.docktablet.actions

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import f.e.a.b.n.ui.hide
import f.e.a.b.n.ui.hideIfPortrait
import f.e.a.b.n.ui.setPadding
import f.e.a.b.n.ui.show
import com.briledor.android.launcher.R
import app.dock.actions.DockAction
import android.widget.ImageView
import android.widget.TextView

class ActionDockItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Resolved color ints for the selected and unselected states, read once in init and reused by
     * every bindView call.
     */
    private var selectedTint: Int = 0
    private var normalTint: Int = 0

    /**
     * A null action leaves the label and icon as they were, but bindView still resets the
     * background to the unselected drawable.
     */
    var dockAction: DockAction? = null
        set(value) {
            field = value
            bindView()
        }

    var listener: DockActionListener? = null

    var rounded: Boolean = false
        set(value) {
            field = value
            bindView()
        }

    init {
        selectedTint = ContextCompat.getColor(context, R.color.actionsDockSelectedTextAndTint)
        normalTint = ContextCompat.getColor(context, R.color.actionsDockNormalTextAndTint)

        View.inflate(context, R.layout.dock_tablet_item_action, this)

        // Assigned after inflation so that bindView runs once and gives the view its initial
        // rectangular white background, even with no action set.
        rounded = false

        val topBottomPadding = context.resources.getDimensionPixelSize(R.dimen.default_padding_x0_25)
        this.setPadding(top = topBottomPadding, bottom = topBottomPadding)

        findViewById<TextView>(R.id.dockItemActionTextView).hideIfPortrait()

        // A click with no action bound is dropped; otherwise the listener, if any, receives this
        // view and the current action.
        setOnClickListener {
            dockAction?.let {
                listener?.onDockActionClick(this, it)
            }
        }
    }

    fun hideBadge() {
        findViewById<View>(R.id.notificationBadgeDockItemActionView).hide()
    }

    /**
     * Makes the badge visible and replaces its background with the given drawable resource.
     */
    fun showBadge(@DrawableRes background: Int) {
        findViewById<View>(R.id.notificationBadgeDockItemActionView).show()
        findViewById<View>(R.id.notificationBadgeDockItemActionView).background = ContextCompat.getDrawable(context, background)
    }

    private fun bindView() {
        dockAction?.let {
            findViewById<TextView>(R.id.dockItemActionTextView).text = it.label

            if (it.selected) {
                findViewById<TextView>(R.id.dockItemActionTextView).setTextColor(selectedTint)

                // A selected action with its own selected icon shows that icon untinted, clearing
                // any filter left by an earlier bind; without one, the normal icon is tinted with
                // the selected color.
                it.iconSelected?.let { iconSelected ->
                    findViewById<ImageView>(R.id.dockItemActionImageView).setImageResource(iconSelected)
                    findViewById<ImageView>(R.id.dockItemActionImageView).colorFilter = null
                } ?: run {
                    findViewById<ImageView>(R.id.dockItemActionImageView).setImageResource(it.icon)
                    findViewById<ImageView>(R.id.dockItemActionImageView).setColorFilter(selectedTint)
                }
            } else {
                findViewById<TextView>(R.id.dockItemActionTextView).setTextColor(normalTint)

                findViewById<ImageView>(R.id.dockItemActionImageView).setImageResource(it.icon)
                findViewById<ImageView>(R.id.dockItemActionImageView).setColorFilter(normalTint)
            }
        }

        // Selected and rounded gives the round orange drawable, and selected and not rounded the
        // rectangular orange one; an unselected or null action picks the matching white one.
        this.background = ContextCompat.getDrawable(
            context,
            if (dockAction?.selected == true) {
                if (rounded) R.drawable.bg_main_home_dock_item_round_orange_end_selectable else R.drawable.bg_main_home_dock_item_rec_orange_end_selectable
            } else {
                if (rounded) R.drawable.bg_main_home_dock_item_round_white_end_selectable else R.drawable.bg_main_home_dock_item_rec_white_end_selectable
            }
        )
    }

    interface DockActionListener {
        fun onDockActionClick(view: ActionDockItemView, action: DockAction)
    }
}
