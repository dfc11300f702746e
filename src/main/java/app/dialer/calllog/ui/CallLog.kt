/*
 * Holds one call log row with its cached caller details and an optional matched contact, as an
 * Item for list display. isSameItem is looser than equals: it checks only id, type and read state,
 * so a change to other fields still counts as the same item. equals and hashCode cover every
 * field.
 */
package app.dialer.calllog.ui

import android.net.Uri
import app.contact.model.Contact
import app.ui.model.Item

class CallLog(
    val id: Long,
    val type: Int,
    val number: String,
    val date: Long,
    val isRead: Boolean,
    var androidContact: Contact?,
    val cachedFormattedNumber: String?,
    val cachedNormalizedNumber: String?,
    val cachedMatchedNumber: String?,
    val cachedName: String?,
    cachedPhotoUri: Uri?
) : Item {
  /**
   * The list id is the call date, so two calls with the same timestamp share an id.
   */
  override fun getItemId(): Long = date

  override fun isSameItem(other: Item): Boolean = when {
    other !is CallLog -> {
      false
    }
    other.id == id && other.type == type -> {
      other.isRead == isRead
    }
    else -> false
  }

  /**
   * Stored as a read-only property; AggregatedCallLog.getPhotoUri prefers it over the contact's
   * photo.
   */
  val cachedPhotoUri: Uri? = cachedPhotoUri

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CallLog) return false

    if (id != other.id) return false
    if (type != other.type) return false
    if (number != other.number) return false
    if (date != other.date) return false
    if (isRead != other.isRead) return false
    // androidContact is a var, so setting it after construction changes both equals and hashCode.
    if (androidContact != other.androidContact) return false
    if (cachedFormattedNumber != other.cachedFormattedNumber) return false
    if (cachedNormalizedNumber != other.cachedNormalizedNumber) return false
    if (cachedMatchedNumber != other.cachedMatchedNumber) return false
    if (cachedName != other.cachedName) return false
    if (cachedPhotoUri != other.cachedPhotoUri) return false

    return true
  }

  override fun hashCode(): Int {
    var result = id.hashCode()
    result = 31 * result + type
    result = 31 * result + (number?.hashCode() ?: 0)
    result = 31 * result + date.hashCode()
    result = 31 * result + (if (isRead) 1 else 0)
    result = 31 * result + (androidContact?.hashCode() ?: 0)
    result = 31 * result + (cachedFormattedNumber?.hashCode() ?: 0)
    result = 31 * result + (cachedNormalizedNumber?.hashCode() ?: 0)
    result = 31 * result + (cachedMatchedNumber?.hashCode() ?: 0)
    result = 31 * result + (cachedName?.hashCode() ?: 0)
    result = 31 * result + (cachedPhotoUri?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "CallLog(id=$id, type=$type, number=$number, date=$date, isRead=$isRead" +
        ", androidContact=$androidContact, cachedFormattedNumber=$cachedFormattedNumber" +
        ", cachedNormalizedNumber=$cachedNormalizedNumber" +
        ", cachedMatchedNumber=$cachedMatchedNumber, cachedName=$cachedName" +
        ", cachedPhotoUri=$cachedPhotoUri)"
  }
}
