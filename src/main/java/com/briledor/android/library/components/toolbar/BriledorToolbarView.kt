/*
 * A Toolbar subclass that inflates its own layout into itself and drives that layout's views by
 * id: the title and subtitle text, the root background, a bottom separator, a content frame, and
 * start and end rows of ToolbarItemView buttons. The init block must run the inflation before any
 * other method, since every method looks its views up in the inflated layout. setSearchView builds
 * a SearchView and passes it to setContentView, which hides the title and subtitle and replaces
 * whatever the content frame held. addBackItem builds an Item with a back arrow and hands it to
 * addStartItem.
 */
package com.briledor.android.library.components.toolbar

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.resources.DialogLayoutIds
import app.core.android.lib.DialogRes
import app.core.android.lib.DialogStrings
import app.resources.DialogViewIds
import app.search.view.SearchView
import app.shared.library.core.ColorIds
import app.util.DensityUtils
import f.e.a.b.n.ui.hide
import f.e.a.b.n.ui.show

class BriledorToolbarView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) :
    Toolbar(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, DialogLayoutIds.common_view_toolbar, this)
        // The base constructor hands a layout's title and subtitle to the setters below before
        // these views exist, so they are set again here.
        context.obtainStyledAttributes(attrs, androidx.appcompat.R.styleable.Toolbar, defStyleAttr, 0).run {
            getText(androidx.appcompat.R.styleable.Toolbar_title)?.let { setTitle(it) }
            getText(androidx.appcompat.R.styleable.Toolbar_subtitle)?.let { setSubtitle(it) }
            recycle()
        }
    }

    /**
     * colorRes wins over fallbackColorInt when both are given, and if both are null the background
     * is left as it was. For example, colorRes = null with fallbackColorInt = Color.RED paints the
     * root red.
     */
    fun setRootBackground(colorRes: Int? = null, fallbackColorInt: Int? = null) {
        if (colorRes != null || fallbackColorInt != null) {
            findViewById<ConstraintLayout>(DialogViewIds.rootToolbarConstraintLayout).setBackgroundColor(
                if (colorRes != null) ContextCompat.getColor(context, colorRes)
                else fallbackColorInt ?: Color.TRANSPARENT
            )
        }
    }

    /**
     * The root takes the dark primary colour, as the menus do.
     */
    fun setRootBackgroundWithDefaults() {
        setRootBackground(colorRes = ColorIds.darkPrimaryColor)
    }

    /**
     * Both branches look up the same separator view, so the layout must contain it or the call
     * fails.
     */
    fun setBottomSeparatorVisible(visible: Boolean) {
        if (visible)
            findViewById<View>(DialogViewIds.bottomSeparatorToolbarView).show()
        else
            findViewById<View>(DialogViewIds.bottomSeparatorToolbarView).hide()
    }

    /**
     * Any earlier content is removed, so only the latest view stays. The new view fills the frame.
     * The title and subtitle are not shown again here, but a later setSubtitle with a non-null
     * value makes the subtitle visible again.
     */
    fun setContentView(view: View) {
        findViewById<TextView>(DialogViewIds.titleTextView).hide()
        findViewById<TextView>(DialogViewIds.subtitleTextView).hide()
        findViewById<FrameLayout>(DialogViewIds.contentToolbarFrameLayout).let {
            it.removeAllViews()
            it.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }
    }

    /**
     * if [bottomSeparatorVisible] set false, this will hide the bottom separator
     */
    fun setSearchView(listener: SearchView.Listener, logoSearch: Int, bottomSeparatorVisible: Boolean = true): SearchView {
        // The listener and logo are set before the view is attached. The new SearchView is
        // returned so the caller can keep a reference to it.
        return SearchView(context).apply {
            this.listener = listener
            this.logoSearch = logoSearch
            setContentView(this)
            setBottomSeparatorVisible(bottomSeparatorVisible)
        }
    }

    fun addBackItem(
        id: Int, label: String? = null,
        labelRes: Int = DialogStrings.common_return,
        backClick:Boolean = true,
        listener: ToolbarItemView.ItemClickListener? = null
    ) {

        // When backClick is true, the listener argument is ignored. The click calls onBackPressed
        // only if the context is an Activity; otherwise it does nothing.
        val listenerBack = if (backClick) {
            object:ToolbarItemView.ItemClickListener{
                override fun onItemClick(
                    itemView: ToolbarItemView,
                    item: ToolbarItemView.Item
                ) {
                    (context as? Activity)?.onBackPressed()
                }

            }
        } else {
            listener
        }

        // The arrow icon is fixed. The label falls back to labelRes only when label is null, as
        // ToolbarItemView resolves it.
        addStartItem(
            ToolbarItemView.Item(
                id = id,
                label = label,
                labelRes = labelRes,
                iconRes = DialogRes.ic_arrow_back_dark_24,
                listener = listenerBack
            )
        )
    }

    /**
     * Each call appends a new view without checking for an existing item with the same id, so
     * calling twice with one id gives two buttons. Each button wraps its width and fills the row's
     * height, and the row is shown once it holds an item.
     */
    fun addStartItem(item: ToolbarItemView.Item) {
        ToolbarItemView(context).apply {
            id = item.id
            this.item = item
        }.also { toolbarItemView ->
            DensityUtils.dpToPx(context, 78)
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .let {
                    findViewById<LinearLayout>(DialogViewIds.startMenuToolbarLinearLayout).addView(toolbarItemView, it)
                }
            findViewById<LinearLayout>(DialogViewIds.startMenuToolbarLinearLayout).show()
        }
    }

    /**
     * This works as addStartItem does, but on the end row, so items appear in the order they are
     * added.
     */
    fun addEndItem(item: ToolbarItemView.Item) {
        ToolbarItemView(context).apply {
            id = item.id
            this.item = item
        }.also { toolbarItemView ->
            DensityUtils.dpToPx(context, 78)
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .let {
                    findViewById<LinearLayout>(DialogViewIds.endMenuToolbarLinearLayout).addView(toolbarItemView, it)
                }
            findViewById<LinearLayout>(DialogViewIds.endMenuToolbarLinearLayout).show()
        }
    }

    /**
     * Title and subtitle overrides write to the inflated TextViews, not to the Toolbar's own title
     * views; before init has inflated them they do nothing.
     */
    override fun setTitle(resId: Int) {
        findViewById<TextView?>(DialogViewIds.titleTextView)?.setText(resId)
    }

    override fun setTitle(title: CharSequence?) {
        findViewById<TextView?>(DialogViewIds.titleTextView)?.text = title
    }

    override fun setSubtitle(resId: Int) {
        findViewById<TextView?>(DialogViewIds.subtitleTextView)?.setText(resId)
    }

    /**
     * A null subtitle hides the view and a non-null one shows it. Before inflation the safe calls
     * make this method a no-op.
     */
    override fun setSubtitle(subtitle: CharSequence?) {
        findViewById<TextView?>(DialogViewIds.subtitleTextView)?.apply {
            visibility = if (subtitle != null) View.VISIBLE else View.GONE
        }?.also {
            it.text = subtitle
        }
    }
}
