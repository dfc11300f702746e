/*
 * Shows one home-screen action as a grid cell with an icon, a label and a notification badge, and
 * passes clicks to a listener together with the bound action. The icon size, text size and bottom
 * padding depend on the columns-number preference. applySizes computes them through ItemSizes at
 * construction and records the column count it used. bind reapplies the sizes when the preference
 * has changed since then, so a reused view picks up a new grid.
 */
package app.launcher.home.view

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import com.briledor.android.launcher.R
import com.briledor.android.library.ui.views.TypeFacedTextView
import com.briledor.android.modules.launcher.icon.IconView
import app.launcher.apps.Action
import app.launcher.favorites.PreferencesHelper
import app.ui.recycler.headerfooter.BaseItemView
import app.util.ScreenMetrics

class HomeActionGridItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseItemView<Action, HomeActionGridItemView.OnItemClickListener>(context, attrs, defStyleAttr) {

    // Columns number the current sizes were computed for
    private var appliedColumnsNumber = 3

    init {
        // The layout is inflated before applySizes so that its icon and text views can be found.
        inflate(context, ITEM_DEFAULT_LAYOUT, this)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        applySizes()

        // bind must run before a click, since the action is read with !!.
        setOnClickListener {
            listener?.onItemClick(this@HomeActionGridItemView, action!!)
        }

        setBackgroundResource(BACKGROUND_DRAWABLE_RES)
    }

    override var listener: OnItemClickListener? = null

    /**
     * Written only by bind and read by the click listener.
     */
    var action: Action? = null
        private set

    override fun bind(model: Action) {
        val preferencesHelper = PreferencesHelper.getInstance(context)
        // Sizes are reapplied only when the preference differs from the count last applied; e.g.
        // going from 3 to 4 columns shrinks the icon from a sixth to a seventh of the screen
        // width.
        if (preferencesHelper.columnsNumber != appliedColumnsNumber) {
            applySizes()
        }
        action = model

        findViewById<IconView>(R.id.homeActionGridItemImageView).also(model::loadIconInto)
        findViewById<TypeFacedTextView>(R.id.homeActionGridItemTextView).text = model.resolveLabel(context)
        findViewById<ImageView>(R.id.homeActionGridItemNotificationImageView).visibility = if (model.hasNotification) VISIBLE else GONE
    }

    private fun applySizes() {
        val preferencesHelper = PreferencesHelper.getInstance(context)
        appliedColumnsNumber = preferencesHelper.columnsNumber

        // Uses the preference as it stands at the time of the call; the result sets the icon root
        // size, the bottom padding and the label text size.
        val itemSize = ItemSizes.computeSizes(context, preferencesHelper.columnsNumber)
        findViewById<IconView>(R.id.homeActionGridItemImageView).apply {
            setRootSize(itemSize.iconSize.x, itemSize.iconSize.y)
        }
        setPadding(0, itemSize.viewPaddingTop, 0, itemSize.viewPaddingBottom)
        findViewById<TypeFacedTextView>(R.id.homeActionGridItemTextView).textSize = itemSize.textSize
    }

    class ItemSizes {
        companion object {
            /**
             * The icon is a square whose side is the screen width divided by the column count plus
             * three, using integer division; the text size scales with the system font scale.
             */
            fun computeSizes(context: Context, columnsNumber: Int): ItemSize {
                val fontScale = context.resources.configuration.fontScale
                val screenWidth = ScreenMetrics.screenSize(context).x

                val verticalPadding = context.resources.getDimensionPixelOffset(R.dimen.default_padding_x0_75)
                val badgeMarginTop = context.resources.getDimensionPixelOffset(R.dimen.default_padding_x3)
                val badgeMarginEnd = context.resources.getDimensionPixelOffset(R.dimen.default_padding_x0_5)
                return when (columnsNumber) {
                    // At a 1080-pixel width, 2 columns give a 216-pixel icon and text 19.2 times
                    // the font scale.
                    2 -> ItemSize(Point(screenWidth / 5, screenWidth / 5), 16f * 1.2f * fontScale, 0, verticalPadding)
                    // Only the 3-column size carries badge margins; 1080 / 6 gives a 180-pixel
                    // icon.
                    3 -> ItemSize(Point(screenWidth / 6, screenWidth / 6), 16f * fontScale, 0, verticalPadding, badgeMarginTop, badgeMarginEnd)
                    // 1080 / 7 truncates to 154 pixels.
                    4 -> ItemSize(Point(screenWidth / 7, screenWidth / 7), (16f - 3.2f) * fontScale, 0, verticalPadding)
                    5 -> ItemSize(Point(screenWidth / 8, screenWidth / 8), (16f - 6.4f) * fontScale, 0, verticalPadding)
                    else -> ItemSize(Point(screenWidth / 6, screenWidth / 6), 16f * fontScale, 0, verticalPadding)
                }
            }
        }
        /**
         * Top padding is 0 in every case, and the badge margins default to 0.
         */
        data class ItemSize(
            val iconSize: Point,
            val textSize: Float,
            val viewPaddingTop: Int,
            val viewPaddingBottom: Int,
            val badgeMarginTop: Int = 0,
            val badgeMarginEnd: Int = 0,
        )
    }

    companion object {
        private val ITEM_DEFAULT_LAYOUT = R.layout.launcher_pho_view_home_action_grid_item
        private val BACKGROUND_DRAWABLE_RES = R.drawable.selectable_item_background_circle
    }

    interface OnItemClickListener : BaseItemView.ItemListener {
        fun onItemClick(view: HomeActionGridItemView, action: Action)
    }
}
