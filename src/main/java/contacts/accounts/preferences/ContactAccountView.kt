/*
 * Shows one contacts account as a list row: bind fills a label, an icon and a check box from the
 * account model and keeps that model. A click on the row goes to the listener with this view and
 * the last bound account, so bind must run before the row can be clicked.
 */
package contacts.accounts.preferences

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.ui.recycler.headerfooter.BaseItemView
import com.briledor.android.launcher.R
import app.contacts.data.ContactsAccount

class ContactAccountView : BaseItemView<ContactsAccount, ContactAccountView.OnAccountClickListener> {

    /**
     * Last model given to bind; it stays null until then, and both the click handler and bind read
     * it with !!, so a click before the first bind would throw.
     */
    var contactAccount: ContactsAccount? = null
        private set

    override var listener: OnAccountClickListener? = null;

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle)

    init {
        inflate(context, R.layout.contacts_view_contacts_source_item, this);
        background = ContextCompat.getDrawable(context, R.drawable.selectable_item_background)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The account is read when the click happens, so a row rebound to another account reports
        // the new one.
        setOnClickListener { listener?.onAccountClick(this@ContactAccountView, contactAccount!!) }
    }

    override fun bind(model: ContactsAccount) {
        contactAccount = model;

        this.findViewById<TextView>(R.id.contactsAccountTextView).apply {
            // The label joins name and count, e.g. an account with formatted name Work and 12
            // contacts reads "Work (12)".
            text = "${contactAccount!!.formattedName} (${contactAccount!!.contactCount})"
        }

        this.findViewById<ImageView>(R.id.contactsAccountImageView).apply {
            // Accounts without an icon show the add-contact drawable instead.
            setImageDrawable(contactAccount!!.icon ?: ContextCompat.getDrawable(context, R.drawable.common_add_contact_icon));
        }

        this.findViewById<CheckBox>(R.id.contactsAccountCheckBox).apply {
            isChecked = contactAccount!!.checked
        }
    }

    interface OnAccountClickListener : BaseItemView.ItemListener {
        fun onAccountClick(accountView: ContactAccountView, account: ContactsAccount)
    }
}
