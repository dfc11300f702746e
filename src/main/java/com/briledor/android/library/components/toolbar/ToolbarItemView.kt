/*
 * A ConstraintLayout that shows one toolbar action as an icon plus a label, with a circular
 * selectable background and symmetric horizontal padding. Assigning item re-applies the whole Item
 * to the views through updateView, including copying the item's listener into the listener field.
 * A click forwards to that listener only when both a listener and an item are present. Label
 * visibility depends on orientation, and the long-press toast reads back the label text.
 */
package com.briledor.android.library.components.toolbar

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.resources.DialogLayoutIds
import app.core.android.lib.DialogRes
import app.resources.DialogViewIds
import app.core.android.lib.DimenIds
import f.e.a.b.n.ui.string
import f.e.a.b.n.ui.hide
import f.e.a.b.n.ui.isPortrait
import f.e.a.b.n.ui.showToast
import f.e.a.b.n.ui.show

class ToolbarItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    interface ItemClickListener {
        fun onItemClick(itemView: ToolbarItemView, item: Item)
    }

    /**
     * Setting null leaves the views showing the previous item, because updateView does nothing
     * without an item.
     */
    var item: Item? = null
        set(v) {
            field = v
            updateView()
        }

    /**
     * Each item assignment overwrites this with item.listener, so a listener set directly before
     * the item is replaced.
     */
    var listener: ItemClickListener? = null

    init {
        inflate(context, DialogLayoutIds.common_view_toolbar_item, this)
        background = ContextCompat.getDrawable(context, DialogRes.selectable_item_background_circle)
        // One dimension is applied to both start and end, and the top and bottom padding are kept.
        // An item's own paddingStart or paddingEnd can replace them later.
        context.resources.getDimensionPixelSize(DimenIds.default_padding_x0_375).let {
            setPaddingRelative(it, paddingTop, it, paddingBottom)
        }
        setOnClickListener {
            // The properties are copied to local values so that the null check smart-casts them
            // for the call.
            val listener = listener
            val item = item
            if (listener != null && item != null) {
                listener.onItemClick(this, item)
            }
        }
        // The long press is consumed only in portrait, where the label is usually hidden, and it
        // shows the label text in a toast. In landscape it returns false.
        setOnLongClickListener {
            if (isPortrait) {
                showToast(
                    context,
                    findViewById<TextView>(DialogViewIds.labelToolbarItemTextView)?.text.toString()
                )
                return@setOnLongClickListener true
            } else {
                return@setOnLongClickListener false
            }
        }
    }

    private fun updateView() {
        item?.let { item ->
            id = item.id

            listener = item.listener

            findViewById<ImageView>(DialogViewIds.iconToolbarItemImageView).apply {
                isEnabled = item.isEnabled
            }

            findViewById<TextView>(DialogViewIds.labelToolbarItemTextView).apply {
                isEnabled = item.isEnabled
            }

            isEnabled = item.isEnabled

            // Each side is replaced only when the item gives a value. A side left null keeps the
            // padding already on the view, which may come from an earlier item.
            item.paddingStart?.let {
                setPaddingRelative(it, paddingTop, paddingEnd, paddingBottom)
            }

            item.paddingEnd?.let {
                setPaddingRelative(paddingStart, paddingTop, it, paddingBottom)
            }

            findViewById<TextView>(DialogViewIds.labelToolbarItemTextView).apply {
                // label takes precedence. With label = null and labelRes set, the string resource
                // is used, and with both null the text becomes empty.
                text = item.label ?: if (item.labelRes != null)
                    context.string(item.labelRes) else ""

                item.labelColorRes?.let {
                    setTextColor(ContextCompat.getColor(context, it))
                }
            }

            // A tint is applied only together with an icon, and a tint without an icon is ignored.
            // A later item without a tint does not clear an earlier colour filter.
            item.iconRes?.let { iconRes ->
                item.iconTintRes?.let { iconTintRes ->
                    findViewById<ImageView>(DialogViewIds.iconToolbarItemImageView).setColorFilter(ContextCompat.getColor(context, iconTintRes))
                }
                findViewById<ImageView>(DialogViewIds.iconToolbarItemImageView).setImageResource(iconRes)
            }
              // In portrait the label is hidden unless the item explicitly asks for it
              if (isPortrait) {
                  // Both null and false take the hide branch; only true shows the label.
                  item.isLabelVisibleInPortrait?.takeIf { it }?.also { isLabelVisible ->
                      findViewById<TextView>(DialogViewIds.labelToolbarItemTextView)?.show()
                  } ?: run {
                      findViewById<TextView>(DialogViewIds.labelToolbarItemTextView)?.hide()
                  }
              }else{
                  findViewById<TextView>(DialogViewIds.labelToolbarItemTextView)?.show()
              }

            // A null maxLines leaves the TextView's current value unchanged.
            item.maxLines?.let {
                findViewById<TextView>(DialogViewIds.labelToolbarItemTextView).apply {
                    maxLines = it
                }
            }
        }
    }


    /**
     * Describes one toolbar action. Only id is required, and each nullable field means the view's
     * existing setting is kept.
     */
    data class Item(
        val id: Int,

        val label: String? = null,
        val labelRes: Int? = null,
        val labelColorRes: Int? = null,

        val iconRes: Int? = null,
        val iconTintRes: Int? = null,

        val listener: ItemClickListener? = null,
        val isEnabled:Boolean = true,

        val paddingStart: Int? = null,
        val paddingEnd: Int? = null,
        val maxLines:Int? = null,
        val isLabelVisibleInPortrait:Boolean? = null
    )
}
