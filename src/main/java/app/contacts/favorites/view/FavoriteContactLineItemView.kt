/*
 * Shows a contact as a full-width row with an icon, a name and a heart, and reports row taps and
 * heart taps to its listener separately. Both click handlers are set once at construction and read
 * the contact stored by the latest bind, so they do nothing until bind has run. The heart image
 * reflects the bound model's favorite state. Tapping the heart only notifies the listener and does
 * not change the image.
 */
package app.contacts.favorites.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.contact.model.Contact
import app.contacts.list.view.ContactNameFormat
import app.resources2.AppDimens
import app.resources2.AppDrawables
import app.resources2.AppIds
import app.resources2.AppLayouts
import app.ui.recycler.headerfooter.BaseItemView
import com.briledor.android.library.ui.contact_icon.ContactIconView
import f.e.a.b.n.ui.setPadding

class FavoriteContactLineItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseItemView<Contact, FavoriteContactLineItemView.Listener>(context, attrs, defStyleAttr) {

    interface Listener: BaseItemView.ItemListener {
        val contactNameFormat: ContactNameFormat
        fun onItemClicked(view: FavoriteContactLineItemView, contact: Contact)
        fun onFavoriteClicked(view: FavoriteContactLineItemView, contact: Contact)
    }

    var contact: Contact? = null
        /**
         * Only bind sets this, so a click reports the contact the row last displayed.
         */
        private set

    override var listener: Listener? = null

    init {
        inflate(context, AppLayouts.contacts_module_view_contact_line_item, this)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        background = ContextCompat.getDrawable(context, AppDrawables.selectable_item_background)
        // Only top and bottom padding are given here, both taken from the list item dimensions.
        setPadding(
            top = context.resources.getDimensionPixelSize(AppDimens.lib_launcher_list_item_paddingTop),
            bottom = context.resources.getDimensionPixelSize(AppDimens.lib_launcher_list_item_paddingBottom)
        )

        setOnClickListener {
            this.contact?.let { c ->
                this.listener?.onItemClicked(this, c)
            }
        }
        // The heart has its own click listener, so a tap on it is handled here and not by the row
        // handler above.
        findViewById<ImageView>(AppIds.heartLineContactItemImageView).setOnClickListener {
            this.contact?.let { c ->
                this.listener?.onFavoriteClicked(this, c)
            }
        }
    }

    override fun bind(model: Contact) {
        contact = model
        val contactIcon = findViewById<ContactIconView>(AppIds.iconLineContactContactIconView)
        model.bindContactIcon(contactIcon)

        val nameView = findViewById<TextView>(AppIds.labelLineContactItemView)
        // The name choice matches the grid cell: primary, alternative, or the display name when
        // the format is unknown or no listener is set.
        val name = when(listener?.contactNameFormat) {
            ContactNameFormat.FirstName -> model.names?.resolvePrimaryName()
            ContactNameFormat.LastName -> model.names?.resolveAlternativeName()
            else -> model.names?.displayName
        }
        nameView.text = name

        val favoriteIcon = findViewById<ImageView>(AppIds.heartLineContactItemImageView)
        favoriteIcon.setImageResource(if(model.isFavorite) AppDrawables.ic_heart_pink else AppDrawables.ic_heart_grey)
    }
}
