/*
 * Gathers one contact's data into a list Item that a scroll bar can also index: names, emails,
 * phones, address, photo, note, account actions and raw contact references. Item identity comes
 * from stableId, while isSameItem and equals compare every field, so any changed field makes the
 * row count as different. bindContactIcon renders either the photo or a letter tile into a
 * ContactIconView. hasUsimAccount inspects the accounts behind the raw contact references.
 */
package app.contact.model

import app.contact.model.Contact.RawContactReference
import app.ui.model.Item
import app.util.AndroidUtils
import app.util.UriUtils
import com.briledor.android.library.components.scrollbar.BriledorScrollBar
import com.briledor.android.library.ui.contact_icon.ContactIconView
import java.util.Locale

class Contact(
    var id: Long? = null,
    var lookupKey: String? = null,
    var names: ContactName? = null,
    var isFavorite: Boolean = false,
    var emails: List<Email> = arrayListOf(),
    var phones: List<Phone> = arrayListOf(),
    var address: Address? = null,
    var photo: Photo? = null,
    var note: Note? = null,
    var accountActions: ArrayList<AccountAction> = arrayListOf(),
    var rawContactReferences: List<RawContactReference> = arrayListOf(),
    var inVisibleGroup: Boolean? = null
) : Item, BriledorScrollBar.ListItem {

    /**
     * Links one raw contact row, by its id, to the aggregate contact id and the account that
     * stores it.
     */
    data class RawContactReference(
        val id: Long,
        val contactId: Long,
        val contactAccount: ContactAccount
    )

    // Falls back to a random id when the contact has none yet.
    override var stableId = id ?: AndroidUtils.getRandomLong()

    /**
     * Item
     */

    override fun getItemId(): Long = stableId

    /**
     * Relies on full field equality, so any difference in any field, even isFavorite alone, yields
     * false.
     */
    override fun isSameItem(item: Item): Boolean = if (item is Contact) item == this else false


    /**
     * Utils
     */

    fun hasUsimAccount(): Boolean = if (rawContactReferences.isNotEmpty()) {
        // Case-insensitive match on "usim" against the account name, or the account type when the
        // name is null, whatever the device's language. An empty reference list gives false.
        rawContactReferences.any { rawContactRef ->
            val accountName = rawContactRef.contactAccount.name
            if (accountName != null) {
                accountName.lowercase(Locale.ROOT).contains("usim")
            } else {
                rawContactRef.contactAccount.type.lowercase(Locale.ROOT).contains("usim")
            }
        }
    } else {
        false
    }

    /**
     * Clears the view first so that nothing from an earlier bind survives when no branch sets a
     * new image. A photo with images prefers its thumbnail, and the full-size uri is used only on
     * devices that are not low-memory; otherwise the view stays blank. Without images, a letter
     * tile is drawn from the display name in a color derived from lookupKey, and it is skipped
     * when either of them is null.
     */
    fun bindContactIcon(contactIconView: ContactIconView) {
        contactIconView.clearImage()
        val p = photo
        if (p != null && p.hasImages()) {
            if (!UriUtils.isNullOrEmpty(p.thumbnailUri)) {
                contactIconView.setImageUri(p.thumbnailUri)
            } else if (!UriUtils.isNullOrEmpty(p.uri)) {
                if (!AndroidUtils.isLowMemoryDevice(contactIconView.context)) {
                    contactIconView.setImageUri(p.uri)
                }
            }
        } else {
            if (names?.displayName != null && this.lookupKey != null) {
                contactIconView.setContact(
                    names?.displayName,
                    AndroidUtils.getLetterTileColor(contactIconView.context, this.lookupKey)
                )
            }
        }
    }

    /**
     * Override
     */

    override fun equals(other: Any?) = (this === other ||
            ((other is Contact)
                    && id == other.id
                    && lookupKey == other.lookupKey
                    && names == other.names
                    && isFavorite == other.isFavorite
                    && emails == other.emails
                    && phones == other.phones
                    && address == other.address
                    && photo == other.photo
                    && note == other.note
                    && accountActions == other.accountActions
                    && rawContactReferences == other.rawContactReferences
                    && inVisibleGroup == other.inVisibleGroup))

    /**
     * Combines all twelve fields in the same order as equals with multiplier 31, with null fields
     * counting as 0 and isFavorite counting as 1 or 0.
     */
    override fun hashCode() = 31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (id?.hashCode()
            ?: 0)
            + (lookupKey?.hashCode() ?: 0)) + (names?.hashCode() ?: 0)) + (if (isFavorite) 1 else 0))
            + emails.hashCode())
            + phones.hashCode())
            + (address?.hashCode() ?: 0))
            + (photo?.hashCode() ?: 0))
            + (note?.hashCode() ?: 0))
            + accountActions.hashCode())
            + rawContactReferences.hashCode()) +
            (inVisibleGroup?.hashCode() ?: 0)

    override fun toString(): String {
        return "AndroidContact2(id=$id, lookupKey=$lookupKey, names=$names, " +
                "isFavorite=$isFavorite, emails=$emails, phones=$phones, address=$address, " +
                "photo=$photo, note=$note, accountActions=$accountActions, " +
                "rawContactReferences=$rawContactReferences, inVisibleGroup=$inVisibleGroup)"
    }
}
