/*
 * Shows a day separator in the call log, with a label and an optional delete icon. bind writes
 * Today, Yesterday or a day-month date, and asks the listener whether the delete icon may appear.
 * Tapping the icon sends the current model to onDeleteRequested.
 */
package app.calllog.adapter

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.briledor.android.launcher.R
import app.dialer.calllog.ui.CallLogListItem
import app.ui.recycler.headerfooter.BaseItemView
import app.util.DateUtils
import f.e.a.b.n.ui.string
import f.e.a.b.n.ui.hide
import f.e.a.b.n.ui.show

class DateItemView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseItemView<CallLogListItem, DateItemView.Listener>(context, attrs, defStyleAttr) {
    interface Listener : BaseItemView.ItemListener {
        fun onDeleteRequested(itemView: DateItemView, item: CallLogListItem)
        fun canDelete(item: CallLogListItem): Boolean
    }
    override var listener: Listener? = null

    init {
        View.inflate(context, R.layout.dialer_mod_view_call_log_date_item, this)
        // A hard-coded background color, independent of any theme attribute.
        setBackgroundColor(Color.parseColor("#E4E6F4"))
        findViewById<ImageView>(R.id.deleteCallLogDateItemImageView)?.setOnClickListener {
            listener?.onDeleteRequested(this@DateItemView, model as CallLogListItem)
        }
    }

    override fun bind(model: CallLogListItem) {
        super.bind(model)
        findViewById<TextView>(R.id.callLogDateItemTextView).also { label ->
            val date = model.date
            // Non-DATE items or a null date clear the label, so a reused view never shows a
            // previous day.
            if (model.type == CallLogListItem.ItemType.DATE && date != null) {
                val dateStr = when {
                    // Today is checked before yesterday; any other date is formatted with
                    // DateUtils.formatDayMonth.
                    DateUtils.isToday(date) -> string(context, R.string.dialer_call_logs_today)
                    DateUtils.isYesterday(date) -> string(context, R.string.dialer_call_logs_yesterday)
                    else -> DateUtils.formatDayMonth(date)
                }
                label.text = dateStr
            } else {
                label.text = ""
            }
        }
        findViewById<ImageView>(R.id.deleteCallLogDateItemImageView).also { icon ->
            val currentListener = listener
            // Without a listener the icon stays hidden. CallLogItemView assigns the listener
            // before calling bind, so canDelete is consulted there.
            if(currentListener != null && currentListener.canDelete(model)){
                icon.show()
            } else {
                icon.hide()
            }
        }
    }
}
