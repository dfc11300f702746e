/*
 * Renders one row of the call log for an aggregated entry. The row shows a count such as "3x", a
 * summary built from call direction with the first call's time, an unread bubble, direction
 * arrows, a contact icon and an end icon. The constructor inflates the layout and wires the clicks
 * once. bind then refills every child from the current model, so one instance can be rebound to
 * different items. Clicks go to the Listener, and the end icon switches between delete and
 * add-contact depending on the listener's isDeleteMode. contactUri is the only state kept between
 * binds.
 */
package app.calllog.adapter

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.briledor.android.launcher.R
import app.dialer.calllog.ui.AggregatedCallLog
import app.dialer.calllog.ui.CallLogListItem
import app.ui.recycler.headerfooter.BaseItemView
import app.util.AndroidUtils
import app.util.UriUtils
import f.e.a.b.n.ui.string
import f.e.a.b.n.ui.hide
import f.e.a.b.n.ui.show
import com.briledor.android.library.ui.contact_icon.ContactIconView
import com.briledor.android.library.ui.views.CircularNotificationBubbleView
import java.text.SimpleDateFormat
import java.util.Date

class AggregatedCallLogView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseItemView<CallLogListItem, AggregatedCallLogView.Listener>(
        context, attrs, defStyleAttr
) {
    /**
     * Photo URI last handed to the icon. bind uses it to skip reloading an unchanged image, and it
     * is cleared whenever the icon shows a letter tile instead.
     */
    private var contactUri: Uri? = null

    interface Listener : BaseItemView.ItemListener {
        fun onItemClicked(itemView: AggregatedCallLogView, item: AggregatedCallLog)
        fun onEndIconClicked(itemView: AggregatedCallLogView, item: CallLogListItem)
        fun onDeleteClicked(itemView: AggregatedCallLogView, item: CallLogListItem)
        val isDeleteMode: Boolean
    }
    override var listener: Listener? = null

    init {
        View.inflate(context, R.layout.dialer_mod_view_aggregatted_call_log_item, this)
        background = ContextCompat.getDrawable(context, R.drawable.selectable_item_background)
        setOnClickListener {
            // Assumes the bound item carries an aggregatedCallLog, because the !! throws
            // otherwise. CallLogItemView routes only AGGREGATED_CALL_LOG items to this view.
            listener?.onItemClicked(this, (model as CallLogListItem).aggregatedCallLog!!)
        }
        findViewById<ImageView>(R.id.endIconCallLogAggregatedImageView).setOnClickListener {
            val self = this@AggregatedCallLogView
            listener?.also { currentListener ->
                val item = model as CallLogListItem
                // Delete mode is read at click time, so the action follows the listener's current
                // mode rather than the icon chosen during the last bind.
                if (currentListener.isDeleteMode) {
                    currentListener.onDeleteClicked(self, item)
                } else {
                    currentListener.onEndIconClicked(self, item)
                }
            }
        }
    }

    override fun bind(model: CallLogListItem) {
        super.bind(model)
        val call = model.aggregatedCallLog!!
        val hasIncomingCalls = call.hasIncomingCalls()
        val hasOutgoingCalls = call.hasOutgoingCalls()
        val count = call.getCount()
        // The summary is picked from which directions occur. Both directions use the generic
        // plural, a single direction uses its own plural, and neither leaves the summary empty
        // before the time is appended.
        var details = when {
            hasIncomingCalls && hasOutgoingCalls -> context.resources.getQuantityString(R.plurals.dialer_num_calls, count)
            hasIncomingCalls -> context.resources.getQuantityString(R.plurals.dialer_num_incoming_calls, count)
            hasOutgoingCalls -> context.resources.getQuantityString(R.plurals.dialer_num_outgoing_calls, count)
            else -> ""
        }
        // A zero or negative firstDate means no time is appended.
        if (call.getFirstDate() > 0) {
            // Uses 24-hour format, so a first call at 2:05 PM yields "14:05". details then becomes
            // the plural text followed by " (14:05)".
            val timeString = SimpleDateFormat("HH:mm").format(Date(call.getFirstDate()))
            if (!TextUtils.isEmpty(timeString)) {
                details = "$details ($timeString)"
            }
        }
        findViewById<TextView>(R.id.numCalls1CallLogAggregatedTextView).text = "${count}x"
        findViewById<TextView>(R.id.numCalls2CallLogAggregatedTextView).text = details
        val unreadCount = call.getUnreadCount()
        findViewById<CircularNotificationBubbleView>(R.id.callLogAggregatedCircularNotificationBubbleView).also {
            // The bubble is shown only for a positive unread count; zero or a negative count hides
            // it.
            if (unreadCount > 0) {
                it.setCount(unreadCount)
                it.show()
            } else {
                it.hide()
            }
        }
        val callerName = call.getDisplayName()
        // A null display name falls back to the localized unknown-name string on screen.
        // callerName itself stays null, which steers the icon branch below.
        findViewById<TextView>(R.id.labelCallLogAggregatedTextView).text = callerName
            ?: string(context, R.string.contacts_unknow_name);

        findViewById<ContactIconView>(R.id.callLogAggregatedContactIconView).also { icon ->
            val avatarUri = call.getPhotoUri()
            // A photo is used only when its URI can actually be opened. Otherwise the icon falls
            // back to a letter tile from the name, or to an empty tile in a fixed color.
            if (avatarUri != null && UriUtils.canOpenUri(context, avatarUri)) {
                // Skips setImageUri when the same URI is already displayed. The other branches
                // reset contactUri, so coming back to this URI after a letter tile reloads the
                // image.
                if (contactUri != avatarUri) {
                    contactUri = avatarUri
                    icon.setImageUri(avatarUri)
                }
            } else if (callerName != null) {
                contactUri = null
                icon.setContact(callerName, AndroidUtils.getLetterTileColor(context, callerName))
            } else {
                contactUri = null
                icon.setContact("", ContextCompat.getColor(context, R.color.blueDarkPrimaryColor))
            }
        }

        findViewById<ImageView>(R.id.incomingCallLogAggregatedImageView).visibility =
                if (hasIncomingCalls) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.outgoingCallLogAggregatedImageView).visibility =
                if (hasOutgoingCalls) View.VISIBLE else View.GONE

        // Trash icon in delete mode, otherwise an "add contact" icon for calls with a number but no name
        findViewById<ImageView>(R.id.endIconCallLogAggregatedImageView).also { icon ->
            if (listener?.isDeleteMode == true) {
                // Reached only when a listener exists and reports delete mode. A null listener
                // falls through to the add-contact check.
                icon.setImageResource(R.drawable.dialer_mod_calllog_trash)
                icon.show()
            } else if (call.getName() != null || call.getNumber()?.isNullOrBlank() != false) {
                icon.hide()
            } else {
                icon.setImageResource(R.drawable.dialer_mod_calllog_add_contact)
                icon.show()
            }
        }
    }
}
