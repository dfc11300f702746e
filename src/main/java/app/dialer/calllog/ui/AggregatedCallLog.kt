/*
 * Groups several CallLog entries into one item for the call log list. Most getters read only the
 * first call log, so the list order decides the name, number, photo and id that are shown. The
 * direction checks, the first date and the unread count scan the whole list. equals compares only
 * the lists, while isSameItem also compares the first entries' contacts.
 */
package app.dialer.calllog.ui

import android.net.Uri
import android.provider.CallLog.Calls
import app.contact.model.Contact
import app.ui.model.Item
import app.util.AndroidUtils

class AggregatedCallLog(
  val callLogs: ArrayList<CallLog> = arrayListOf()
): Item {

  init {
    // The generated id is not kept
    AndroidUtils.getRandomLong()
  }

  /**
   * The !! throws when callLogs is empty, so an item needs at least one call log before it is
   * shown.
   */
  override fun getItemId(): Long = adapterItemId!!

  /**
   * Items are the same when their lists have equal sizes, the entries at each index match by
   * CallLog.isSameItem, and the first contacts are both null or match.
   */
  override fun isSameItem(other: Item): Boolean {
    return if (other is AggregatedCallLog) {
      if (other.callLogs.size == callLogs.size) {

        var sameCallLogs = true
        for (indexedCallLog in other.callLogs.withIndex()) {
          if (!indexedCallLog.value.isSameItem(callLogs[indexedCallLog.index])){
            sameCallLogs = false
          }
        }

        val contact = getFirstAndroidContact()
        val otherContact = other.getFirstAndroidContact()
        val contactEqual = when {
          contact == null -> otherContact == null
          otherContact == null -> false
          else -> otherContact.isSameItem(contact)
        }
        sameCallLogs && contactEqual
      } else {
        false
      }
    } else {
      false
    }
  }

  val adapterItemId: Long?
    get() = callLogs.firstOrNull()?.id

  fun getFirstAndroidContact(): Contact? = callLogs.firstOrNull()?.androidContact

  /**
   * Returns true at the first incoming, missed, rejected, blocked or answered-elsewhere call, and
   * false for an empty list.
   */
  fun hasIncomingCalls(): Boolean {
    for (callLog in callLogs) {
      return when (callLog.type) {
        Calls.INCOMING_TYPE, Calls.MISSED_TYPE, Calls.REJECTED_TYPE, Calls.BLOCKED_TYPE, Calls.ANSWERED_EXTERNALLY_TYPE -> true
        else -> continue
      }
    }
    return false
  }

  fun hasOutgoingCalls(): Boolean {
    for (callLog in callLogs) {
      // Same scan as hasIncomingCalls: true as soon as any call log has one of these types.
      return when (callLog.type){
        Calls.OUTGOING_TYPE, Calls.VOICEMAIL_TYPE -> true
        else -> continue
      }
    }
    return false
  }

  fun getName(): String? = callLogs.firstOrNull()?.cachedName

  /**
   * Returns the first positive date in list order, or -1 if there is none or the list is empty.
   */
  fun getFirstDate(): Long {
    for (callLog in callLogs) {
      if (callLog.date > 0)
        return callLog.date
    }
    return -1
  }

  /**
   * Walks the first call log's fields in a fixed order and skips any that are null or blank; the
   * contact's raw primary name is checked only for null.
   */
  fun getDisplayName(): String? {
    val callLog = callLogs.firstOrNull()
    return when {
      !callLog?.cachedName.isNullOrBlank() -> callLog?.cachedName
      !callLog?.cachedFormattedNumber.isNullOrBlank() -> callLog?.cachedFormattedNumber
      !callLog?.cachedMatchedNumber.isNullOrBlank() -> callLog?.cachedMatchedNumber
      callLog?.androidContact?.names?.rawPrimaryName != null ->
        callLog.androidContact?.names?.rawPrimaryName
      !callLog?.number.isNullOrBlank() -> callLog?.number
      !callLog?.cachedNormalizedNumber.isNullOrBlank() -> callLog?.cachedNormalizedNumber
      else -> null
    }
  }

  fun getCount(): Int = callLogs.size

  fun getUnreadCount(): Int {
    var count = 0
    for (callLog in callLogs) {
      count += if (!callLog.isRead) 1 else 0
    }
    return count
  }

  fun getNumber(): String? = callLogs.firstOrNull()?.number

  fun getPhotoUri(): Uri? {
    // first() throws on an empty list. A cached photo URI takes priority, then the contact's photo
    // URI.
    val photoUri = callLogs.first().cachedPhotoUri
    if (photoUri == null) {
      val photo = callLogs.firstOrNull()?.androidContact?.photo
      if (photo != null)
        return photo.uri
      return null
    }
    return photoUri
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is AggregatedCallLog) return false
    if (this.callLogs == other.callLogs) return true
    return false
  }

  override fun hashCode(): Int {
    return callLogs.hashCode()
  }

  override fun toString(): String {
    return "AggregatedCallLog(callLogs=$callLogs)"
  }
}
