/*
 * Footer row that inflates its layout and asks the listener to load more entries when tapped. It
 * has no bind override, so BaseItemView's bind handles the model.
 */
package app.calllog.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.briledor.android.launcher.R
import app.dialer.calllog.ui.CallLogListItem
import app.ui.recycler.headerfooter.BaseItemView

class LoadMoreItemView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseItemView<CallLogListItem, LoadMoreItemView.Listener>(
        context, attrs, defStyleAttr
) {
    interface Listener : BaseItemView.ItemListener {
        fun onLoadMoreClicked(itemView: LoadMoreItemView)
    }

    init {
        View.inflate(context, R.layout.dialer_mod_view_call_log_load_more_item, this)
        // The whole row is the click target; with no listener the tap does nothing.
        setOnClickListener { _ ->
            listener?.onLoadMoreClicked(this@LoadMoreItemView)
        }
    }
}
