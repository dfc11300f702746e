/*
 * Shows one favorite contact as a clickable row with an avatar and a name. bind stores the contact
 * and fills the views, and the click handler reports that stored contact with this view to the
 * Listener. Clicks that arrive before the first bind are ignored because nothing is stored yet.
 */
package app.contacts.list.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView

import app.ui.recycler.headerfooter.BaseItemView
import app.resources2.AppDrawables
import app.resources2.AppIds
import app.resources2.AppLayouts
import app.contact.model.AndroidContact
import contacts.accounts.preferences.PreferencesManager

import com.briledor.android.library.ui.contact_icon.ContactIconView

class FavoriteContactView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseItemView<AndroidContact, FavoriteContactView.Listener>(context, attrs, defStyleAttr) {
    override var listener: Listener? = null

    init {
        inflate(context, AppLayouts.view_favorite_contact_item, this)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setBackgroundResource(AppDrawables.selectable_item_background)

        setOnClickListener {
            androidContact?.let {
                listener?.onContactClick(this, it)
            }
        }
    }

    /**
     * Null until bind runs. Each bind replaces it, so a reused view reports the contact it
     * currently shows.
     */
    var androidContact: AndroidContact? = null

    override fun bind(model: AndroidContact) {
        // Stored for the click handler, which reports the bound contact.
        androidContact = model
        model.bindAvatar(findViewById<ContactIconView>(AppIds.contactIconViewFavoriteContact))

        // The preference is read at bind time: displayName for first-name format, otherwise
        // displayNameAlternative. A changed preference shows only after the next bind.
        findViewById<TextView>(AppIds.textViewFavoriteContactName).text = if (PreferencesManager.preferences.isNameFormattedByFirstName) model.displayName else model.displayNameAlternative
    }


    interface Listener : BaseItemView.ItemListener {
        /**
         * Receives the clicked view as well as the contact, so a handler can act on the row
         * itself.
         */
        fun onContactClick(view: FavoriteContactView, contact: AndroidContact)
    }
}
