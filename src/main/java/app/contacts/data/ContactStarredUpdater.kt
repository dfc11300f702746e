/*
 * Marks a contact as starred or not in the system contacts provider by building one update
 * operation and applying it as a batch. setStarred drives the flow: buildStarredOperation turns
 * the favorite flag into a STARRED value of 1 or 0 for the row with the contact's id, and
 * buildUpdateOperation turns the selection and value maps into that operation. After the batch
 * runs, RawContactIdExtractor looks for a raw-contact URI among the results.
 */
package app.contacts.data

import android.content.ContentProviderOperation
import android.content.Context
import android.net.Uri
import android.provider.ContactsContract
import app.contact.model.Contact
import app.util.LoggingUtils
import app.util.SelectionUtils
import f.e.a.b.n.ui.toStringLog

internal class ContactStarredUpdater {

    companion object {
        fun setStarred(context: Context, contact: Contact) {
            val operations: ArrayList<ContentProviderOperation> = ArrayList()
            // The contact must already have an id; !! throws if it is null.
            val contactId = contact.id!!
            val starredOperation: ContentProviderOperation = buildStarredOperation(contactId, contact.isFavorite)
            operations.add(starredOperation)
            // apply the batch
            val results = context
                    .contentResolver
                    .applyBatch(
                            ContactsContract.AUTHORITY, operations)
            // Only a result whose URI lies under RawContacts yields an id; when one does, it
            // overwrites contact.id, and otherwise the id stays as it was.
            val rawContactId = RawContactIdExtractor.extractRawContactId(results)
            rawContactId?.let { contact.id = it }
        }

        fun buildStarredOperation(contactId: Long, starred: Boolean): ContentProviderOperation {
            return buildUpdateOperation(
                    ContactsContract.Contacts.CONTENT_URI,
                    mapOf(Pair(ContactsContract.Contacts._ID, contactId)),
                    mapOf(Pair(ContactsContract.Contacts.STARRED, if (starred) 1 else 0))
            )
        }

        fun buildUpdateOperation(
                uri: Uri,
                selectionAndArgs: Map<String, Any>,
                values: Map<String, Any>
        ): ContentProviderOperation {
            val builder = ContentProviderOperation.newUpdate(uri)
            val selection = SelectionUtils.buildSelection(selectionAndArgs)
            val selectionArgs = SelectionUtils.buildSelectionArgs(selectionAndArgs)
            LoggingUtils.logDebug("ContactsWorker3", "updateValue: selection=$selection")
            LoggingUtils.logDebug("ContactsWorker3", "updateValue: selectionArgs=${selectionArgs.toStringLog()}")
            builder.withSelection(selection, selectionArgs)
            // Each entry of values becomes one column value in the update, such as STARRED set to
            // 1.
            for ((key, value) in values) {
                LoggingUtils.logDebug("ContactsWorker3", "updateValue: key=$key value=$value")
                builder.withValue(key, value)
            }
            return builder.build()
        }
    }
}
