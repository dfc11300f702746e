/*
 * A list row that shows one Action: its icon, its label, a heart whose drawable reflects the fixed
 * and favorite state, and a notification marker. Layout, background, padding and both click
 * handlers are set once in init, while bind only swaps the content. The handlers read the action
 * property when tapped, so they always report the most recently bound action.
 */
package app.launcher.action

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.briledor.android.launcher.R
import app.launcher.apps.Action
import app.ui.recycler.headerfooter.BaseItemView
import com.briledor.android.modules.launcher.icon.IconView
import f.e.a.b.n.ui.setPadding

class LineActionItemView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : BaseItemView<Action, LineActionItemView.ActionListener>(context, attrs, defStyleAttr) {
  override var listener: ActionListener? = null
  /**
   * Null until the first bind; until then both click handlers do nothing.
   */
  var action: Action? = null
    private set

  init {

    // Must run before the view lookups below, which need the inflated layout.
    inflate(context, R.layout.launcher_mod_view_line_action_item, this)

    /*
     * Static - no need to re-apply when binding a new action.
     */

    layoutParams = ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT
    )
    background =
        ContextCompat.getDrawable(context, R.drawable.selectable_item_background)
    setPadding(
      top = context.resources.getDimensionPixelSize(R.dimen.lib_launcher_list_item_paddingTop),
      bottom = context.resources.getDimensionPixelSize(R.dimen.lib_launcher_list_item_paddingBottom)
    )
    setOnClickListener {
      action?.also { action -> listener?.onItemClick(this@LineActionItemView, action) }
    }
    // The heart has its own click listener, so a tap on it is handled there and calls onHeartClick
    // instead of the row's onItemClick.
    findViewById<ImageView>(R.id.heartLineActionItemImageView).setOnClickListener {
      action?.also { action -> listener?.onHeartClick(this@LineActionItemView, action) }
    }
  }

  override fun bind(model: Action) {

    action = model

    model.loadIconInto(findViewById<IconView>(R.id.iconLineActionIconView))

    findViewById<ImageView>(R.id.heartLineActionItemImageView).setImageResource(
      when {
        // isFixed is tested first, so a fixed action shows the locked heart even when it is also a
        // favorite.
        model.isFixed -> R.drawable.ic_heart_locked_pink
        model.isFavorite -> R.drawable.ic_heart_pink
        else -> R.drawable.ic_heart_grey
      }
    )

    findViewById<TextView>(R.id.labelLineActionItemView).text = model.resolveLabel(context)
    // GONE rather than INVISIBLE, so the marker takes no space when there is no notification.
    findViewById<ImageView>(R.id.notificationLineActionItemImageView).visibility = if (model.hasNotification) VISIBLE else GONE
  }

  interface ActionListener : BaseItemView.ItemListener {

    fun onItemClick(view: LineActionItemView, item: Action)

    fun onHeartClick(view: LineActionItemView, item: Action)
  }
}
