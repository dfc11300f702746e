/*
 * Shows one contact account as a row with an icon, name, contact count and selection switch. bind
 * fills the views from a ContactAccountViewData. Toggling the switch writes the new state into the
 * bound model before telling the Listener, so the model and the switch stay in step.
 */
package app.contacts.account.view

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import app.ui.recycler.headerfooter.BaseItemView
import app.resources2.AppIds
import app.resources2.AppLayouts
import app.contacts.account.model.ContactAccountViewData

class ContactAccountView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseItemView<ContactAccountViewData, ContactAccountView.Listener>(context, attrs, defStyleAttr) {

    init {
        inflate(context, AppLayouts.contacts_mod_view_contact_account_line, this)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Also fires when bind sets isChecked to a different value, since the switch reports every
        // state change, not only taps.
        findViewById<SwitchCompat>(AppIds.selectedContactAccountCheckBox).setOnCheckedChangeListener { _, isChecked ->
            model?.let {
                it.isSelected = isChecked
                listener?.onSelectionChanged(it)
            }
        }
    }

    override fun bind(model: ContactAccountViewData) {
        super.bind(model)

        val contactAccount = model.contactAccount
        val accountManager = AccountManager.get(context)
        // The icon comes from any device account of the same type. With no such account, or no
        // matching authenticator, the image view keeps the drawable it already had.
        val accountIcon = accountManager.getAccountsByType(contactAccount.type)
            .firstOrNull()
            ?.let { getAccountIcon(it, accountManager) }
        accountIcon?.let {
            findViewById<ImageView>(AppIds.iconContactAccountImageView).setImageDrawable(it)
        }

        findViewById<TextView>(AppIds.labelContactAccountTextView).text = contactAccount.name
        // For a count of 3 this shows "3 contact(s)".
        findViewById<TextView>(AppIds.infoContactAccountTextView).text = "${model.contactCount} contact(s)"
        findViewById<SwitchCompat>(AppIds.selectedContactAccountCheckBox).isChecked = model.isSelected
    }

    fun getAccountIcon(account: Account, accountManager: AccountManager): Drawable? {

        // Takes the first authenticator whose type matches. getDrawable loads its icon from the
        // authenticator's package and returns null if that fails.
        val types = accountManager.authenticatorTypes
        for (authenticator in types) {
            if (authenticator.type == account.type) {
                return context.packageManager.getDrawable(authenticator.packageName, authenticator.iconId, null)
            }
        }
        return null
    }

    interface Listener : BaseItemView.ItemListener {
        fun onSelectionChanged(model: ContactAccountViewData)
    }
}
