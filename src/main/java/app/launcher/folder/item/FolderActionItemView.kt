/*
 * Shows one Action as an icon and a label inside a folder's RecyclerView, and reports taps on it.
 * The constructor inflates the item layout into this view and sets its background, click handler
 * and layout params. bind can then look up the icon and text views and fill them from the model. A
 * tap forwards the bound action to the listener. Until bind has run, model is null and taps do
 * nothing.
 */
package app.launcher.folder.item

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.launcher.apps.Action
import com.briledor.android.launcher.R
import app.ui.recycler.headerfooter.BaseItemView
import com.briledor.android.modules.launcher.icon.IconView

class FolderActionItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseItemView<Action, FolderActionItemView.Listener>(context, attrs, defStyleAttr) {

    interface Listener : ItemListener {
        fun onActionClicked(v: FolderActionItemView, action: Action)
    }

    override var listener: Listener? = null
    override var model: Action? = null

    override fun bind(model: Action) {
        this.model = model

        val iconView: IconView = findViewById(R.id.folderItemActionIconView)
        model.loadIconInto(iconView)

        val textView: TextView = findViewById(R.id.folderItemActionTextView)
        textView.text = model.resolveLabel(context)
    }

    init {
        // Passing this as root attaches the layout's children here, which the findViewById calls
        // in bind depend on.
        inflate(context, R.layout.launcher_mod_view_folder_action_item, this)

        background = ContextCompat.getDrawable(context, R.drawable.selectable_item_background_circle)

        setOnClickListener {
            model?.let { action ->
                listener?.onActionClicked(this, action)
            }
        }

        // RecyclerView.LayoutParams let the view sit directly in a RecyclerView, at full width
        // with its height taken from its content.
        val layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)

        // All six margins take the same dimension, so spacing matches on every side in both layout
        // directions.
        layoutParams.leftMargin = context.resources.getDimensionPixelOffset(R.dimen.default_padding_x0_5)
        layoutParams.rightMargin = context.resources.getDimensionPixelOffset(R.dimen.default_padding_x0_5)
        layoutParams.marginStart = context.resources.getDimensionPixelOffset(R.dimen.default_padding_x0_5)
        layoutParams.marginEnd = context.resources.getDimensionPixelOffset(R.dimen.default_padding_x0_5)
        layoutParams.topMargin = context.resources.getDimensionPixelOffset(R.dimen.default_padding_x0_5)
        layoutParams.bottomMargin = context.resources.getDimensionPixelOffset(R.dimen.default_padding_x0_5)

        this.layoutParams = layoutParams
    }
}
