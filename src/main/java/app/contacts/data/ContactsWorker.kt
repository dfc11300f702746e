/*
 * Builds the list of contacts accounts for the user to pick from, and loads single contacts from
 * the Android contacts provider. getContactsAccounts scans raw contacts through createCursor and
 * merges the rows into one ContactsAccount per account, each with a count of its live contacts.
 * attachAppInfo then sets each account's display name and icon, the list is sorted by name, and a
 * combined all-contacts entry is put first. getContact reads one contact row by id and adds its
 * emails, phones and actions from ContactsQuery. Each query acquires its own ContentProviderClient
 * and gives it back in a finally block.
 */
package app.contacts.data

import android.content.ContentProviderClient
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.RemoteException
import android.provider.ContactsContract
import android.text.TextUtils

import androidx.core.content.ContextCompat

import app.contact.model.AndroidContact
import app.util.AndroidUtils
import app.util.LoggingUtils

class ContactsWorker {
  companion object {
    /**
     * Orders accounts by name with compareValues, which sorts a null name before any non-null one.
     */
    class AccountNameComparator : Comparator<ContactsAccount> {
      override fun compare(o1: ContactsAccount, o2: ContactsAccount): Int {
        return compareValues(o1.name, o2.name)
      }
    }

    /** Retrieves the contacts accounts from device contacts list  */
    fun getContactsAccounts(context: Context): List<ContactsAccount> {
      // The !! throws if no provider serves the raw contacts URI; that happens before the try, so
      // the finally block does not run.
      val provider = context.contentResolver
          .acquireContentProviderClient(ContactsContract.RawContacts.CONTENT_URI)!!
      var c: Cursor? = null
      try {
        val contactsAccounts = ArrayList<ContactsAccount>()
        // No selection columns are passed, so every raw contact row comes back, deleted ones
        // included; the loop filters them.
        c = createCursor(provider, ContactsContract.RawContacts.CONTENT_URI,
            arrayOf(ContactsContract.RawContacts.ACCOUNT_NAME, ContactsContract.RawContacts.ACCOUNT_TYPE,
                ContactsContract.RawContacts.DELETED))
        if (c != null && c.count > 0) {
          c.moveToFirst()
          do {
            val nameColIndex = c.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME)
            val typeColIndex = c.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE)
            val deleteColIndex = c.getColumnIndex(ContactsContract.RawContacts.DELETED)
            val deleted = c.getInt(deleteColIndex)
            LoggingUtils.logDebug("ContactsWorker2",
                "getContactsAccountNames: deleted=" + deleted + " " + c.count)
            // Deleted rows are skipped, as are rows with a null or empty account name or type, so
            // they add to no account's count.
            if (deleted == 0) {
              val accountName = c.getString(nameColIndex)
              val accountType = c.getString(typeColIndex)

              if (accountName != null && accountName.length > 0 && accountType != null && accountType.length > 0) {
                val account = ContactsAccount(accountName, accountType)
                // Merging relies on ContactsAccount.isSameAccount. Example: live rows for accounts
                // A, A and B plus a deleted row for B give A a count of 2 and B a count of 1.
                val existingAccount = contactsAccounts.firstOrNull { item ->
                  account.isSameAccount(item)
                }
                if (existingAccount == null) {
                  // contactCount holds the number of live raw contacts seen for this account: set to
                  // 1 on first sight and incremented on each repeat.
                  account.contactCount = 1
                  contactsAccounts.add(account)
                } else {
                  existingAccount.contactCount++
                }
              }
            }
          } while (c.moveToNext())
        }
        // Names and icons are attached before the all-contacts entry is added, so that entry never
        // passes through attachAppInfo.
        attachAppInfo(context, contactsAccounts)
        if (contactsAccounts.size > 1) {
          contactsAccounts.sortWith(AccountNameComparator())
        }
        // In the example above the total is 2 + 1 = 3, and the returned list is [all (3), A (2), B
        // (1)].
        var countAll = 0
        for (account in contactsAccounts) {
          countAll += account.contactCount
        }
        contactsAccounts.add(0, ContactsAccount.createAllContactsAccount(context, countAll))
        return contactsAccounts
      } catch (e: Exception) {
        // The failure is logged and rethrown unchanged, and the finally block still closes the
        // cursor and the provider.
        LoggingUtils.logError("Gelog", "ContactsWorker2 - getContactsAccountNames: ", e)
        throw e
      } finally {
        c?.close()
        if (AndroidUtils.isNougatOrLater()) {
          provider.close()
        } else {
          provider.release()
        }
      }
    }

    /**
     * Sets formattedName and icon on each account in place, choosing by account type. Google
     * accounts get a prefixed name and the Google icon. The two device-local types get the device
     * contacts label. Any other type is treated as a package name, and that app's icon is used if
     * the package is installed.
     */
    fun attachAppInfo(context: Context, accounts: List<ContactsAccount>) {
      for (account in accounts) {
        LoggingUtils.logDebug("Gelog", "ContactsWorker2 - attachAppInfoOfAccountName: type=${account.type} name=${account.name}")
        when(account.type) {
          "com.google" -> {
            account.formattedName = "Google - ${account.name}"
            account.icon = ContextCompat.getDrawable(context, com.briledor.android.launcher.R.drawable.ic_google)
          }
          "Local Phone Account", "com.android.contacts" -> {
            account.formattedName = context.getString(com.briledor.android.launcher.R.string.contacts_name_device)
          }
          else -> {
            var appInfo : ApplicationInfo? = null
            try {
              appInfo = context.packageManager
                  .getApplicationInfo(account.type, 0)
            } catch (e: PackageManager.NameNotFoundException) {
              // No installed app for this account type; the default icon is used below
            }
            if (appInfo != null) {
              account.icon = context.packageManager.getApplicationIcon(appInfo)
            }
          }
        }
        // This fallback also gives device-local accounts, and any account whose icon was null
        // before, the generic contacts icon.
        if (account.icon == null) {
          account.icon = ContextCompat.getDrawable(context, com.briledor.android.launcher.R.drawable.ic_contacts)
        }
      }
    }


    /**
     * Runs one query on the given client and returns its cursor, or null if the provider returns
     * none; the caller must close it. Rows are always sorted by display name, ignoring case.
     */
    fun createCursor(provider: ContentProviderClient, uri: Uri,
        projection: Array<String>? = null, selectionColumns: Array<String>? = null,
        selectionArgs: Array<String>? = null) : Cursor? {

      // Builds "col=?" terms joined by " AND ", e.g. [a, b] gives "a=? AND b=?". selectionArgs must hold
      // one argument per column, in the same order. With no columns the selection stays empty.
      var selection = ""
      if (selectionColumns != null) {
        for ((i, col) in selectionColumns.withIndex()) {
          selection += col + "=?"
          if (i < selectionColumns.size - 1) {
            selection += " AND "
          }
        }
      }
      LoggingUtils.logDebug("Gelog", "ContactsWorker2 - createCursor: selection=>${selection}< args=>${selectionArgs}<")
      val sortOrder = "${ContactsContract.Contacts.DISPLAY_NAME} COLLATE NOCASE"
      return provider.query(uri, projection, selection, selectionArgs, sortOrder)
    }

    /** Retrieves a contact by id  */
    fun getContact(context: Context, id: Long, mimeTypeFilter: String?): AndroidContact? {
      val resolver = context.contentResolver
      val provider = resolver.acquireContentProviderClient(ContactsContract.Contacts.CONTENT_URI)!!
      return try {
        val c = createCursor(provider, ContactsContract.Contacts.CONTENT_URI,
            arrayOf(
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE,
                ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.PHOTO_ID,
                ContactsContract.Contacts.STARRED, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
                ContactsContract.Contacts.PHOTO_URI),
            selectionColumns = arrayOf(ContactsContract.Contacts._ID),
            selectionArgs = arrayOf(id.toString()))
        LoggingUtils.logDebug("Gelog","ContactsWorker2 - getContact: cursor=${c?.count}")
        if (c == null || c.count <= 0) return null
        c.moveToFirst()
        val androidContact = AndroidContact()
        androidContact.adapterId = c.getLong(c.getColumnIndex(ContactsContract.Contacts._ID))
        androidContact.displayName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
        androidContact.displayNameAlternative = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE))
        androidContact.lookupKey = c.getString(c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY))
        androidContact.photoId = c.getInt(c.getColumnIndex(ContactsContract.Contacts.PHOTO_ID))
        androidContact.primary = c.getInt(c.getColumnIndex(ContactsContract.Contacts.STARRED)) == 1
        val thumbUriStr = c.getString(c.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI))
        val photoUriStr = c.getString(c.getColumnIndex(ContactsContract.Contacts.PHOTO_URI))
        // A URI is parsed only when its column holds a non-empty string; otherwise the property
        // keeps its default.
        if (!TextUtils.isEmpty(photoUriStr)) {
          androidContact.photoUri = Uri.parse(photoUriStr)
        }
        if (!TextUtils.isEmpty(thumbUriStr)) {
          androidContact.thumbnailUri = Uri.parse(thumbUriStr)
        }
        androidContact.emails = ContactsQuery.getEmails(resolver, androidContact.id)
        androidContact.phoneNumbers = ContactsQuery.getPhones(resolver, androidContact.id)
        androidContact.dataItems = ContactsQuery.getContactActions(context, androidContact.id, mimeTypeFilter)
        c.close()
        androidContact
      } catch (e: RemoteException) {
        e.printStackTrace()
        null
      } finally {
        if (AndroidUtils.isNougatOrLater()) {
          provider.close()
        } else {
          provider.release()
        }
      }
    }
  }
}
