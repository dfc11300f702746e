/*
 * Shows one favorite contact as a grid cell with an icon and a name, and forwards taps to its
 * listener. bind reads the name format from the listener, so the listener must be set before bind
 * runs. A later click reports the contact that bind stored.
 */
package app.contacts.favorites.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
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
import app.util.LoggingUtils
import f.e.a.b.n.ui.isLandscape
import f.e.a.b.n.ui.isTablet

class FavoriteContactGridItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseItemView<Contact, FavoriteContactGridItemView.Listener>(context, attrs, defStyleAttr) {

    override var listener: Listener? = null

    interface Listener : BaseItemView.ItemListener {
        val contactNameFormat: ContactNameFormat
        fun onFavoriteContactClick(favoriteContactGridItemView: FavoriteContactGridItemView, contact: Contact)
    }

    var contact: Contact? = null

    init {
        inflate(context, AppLayouts.contacts_module_view_favorite_contact_grid_item, this)
        background = ContextCompat.getDrawable(context, AppDrawables.selectable_item_background_circle)

        val paddingTop = context.resources.getDimensionPixelSize(AppDimens.default_padding_x0_25)
        val paddingSide = context.resources.getDimensionPixelSize(AppDimens.default_padding_x0_5)
        setPadding(paddingSide, paddingTop, paddingSide, paddingTop)

        // Only tablets in landscape get a bold name label, and the check runs once, at
        // construction.
        if(isTablet && isLandscape) {
            findViewById<TextView>(AppIds.labelGridFavoriteContactItemContactIconView).apply {
                typeface = Typeface.DEFAULT_BOLD
            }
        }

        // A tap before the first bind, or with no listener, does nothing.
        setOnClickListener {
            if (contact != null) {
                listener?.let {
                    it.onFavoriteContactClick(this, contact!!)
                }
            }
        }
    }

    override fun bind(model: Contact) {
        this.contact = model

        val nameView = findViewById<TextView>(AppIds.labelGridFavoriteContactItemContactIconView)
        // FirstName picks the primary name and LastName the alternative name. With no listener or
        // any other format, the display name is used, and a missing names object leaves the label
        // null.
        val name = when(listener?.contactNameFormat) {
            ContactNameFormat.FirstName -> model.names?.resolvePrimaryName()
            ContactNameFormat.LastName -> model.names?.resolveAlternativeName()
            else -> model.names?.displayName
        }
        nameView.text = name

        LoggingUtils.logDebug("FavoriteContactGridItemView", "update: contact=$contact")

        // The contact model fills its own icon into the view.
        val contactIcon = findViewById<ContactIconView>(AppIds.iconGridFavoriteContactItemContactIconView)
        model.bindContactIcon(contactIcon)
    }
}
