/*
 * Acts as one recyclable row that can display any CallLogListItem type by hosting one lazily
 * created child view per type. bind picks the child matching model.type, creates and attaches it
 * on first use, hides the others and delegates binding to it. The listener is pushed into the
 * children both when it is set and on every bind, so children created after the listener was
 * assigned still receive it.
 */
package app.calllog.adapter

import android.content.Context
import android.util.AttributeSet
import app.dialer.calllog.ui.CallLogListItem
import app.ui.recycler.headerfooter.BaseItemView
import f.e.a.b.n.ui.hide
import f.e.a.b.n.ui.newHorizontalLayoutParams
import f.e.a.b.n.ui.newVerticalLayoutParams
import f.e.a.b.n.ui.show

class CallLogItemView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :BaseItemView<CallLogListItem, CallLogItemView.Listener>(
        context, attrs, defStyleAttr
) {
    interface Listener: AggregatedCallLogView.Listener,DateItemView.Listener,LoadMoreItemView.Listener

    private var aggregatedView:AggregatedCallLogView? = null
    private var dateView:DateItemView? = null
    private var loadMoreView:LoadMoreItemView? = null
    override var listener: Listener? = null
        set(listener) {
            field = listener
            // Forwards the new listener to the children that already exist; bind assigns it to all
            // three again.
            aggregatedView?.listener = listener
            dateView?.listener = listener
        }

    init {
        layoutParams = newHorizontalLayoutParams()
    }

    override fun bind(model: CallLogListItem) {
        super.bind(model)
        // The when has no else branch, so these three cases must cover every ItemType. Each child
        // is created once and reused on later binds.
        val view =
            when(model.type) {
                CallLogListItem.ItemType.AGGREGATED_CALL_LOG ->
                    aggregatedView ?: AggregatedCallLogView(context).also {
                        aggregatedView = it
                    }
                CallLogListItem.ItemType.DATE ->
                    dateView ?: DateItemView(context).also {
                        dateView = it
                    }
                CallLogListItem.ItemType.LOAD_MORE ->
                    loadMoreView ?: LoadMoreItemView(context).also {
                        loadMoreView = it
                    }
            }
        aggregatedView?.listener = listener
        dateView?.listener = listener
        loadMoreView?.listener = listener
        // Hiding every child first keeps a child from an earlier type out of sight when this row
        // is rebound to a different type.
        aggregatedView?.hide()
        dateView?.hide()
        loadMoreView?.hide()

        view.show()
        // Children stay attached after their first bind, so each one is added only once.
        if(view.parent == null) {
            addView(view, newVerticalLayoutParams())
        }
        view.bind(model)
    }
}
