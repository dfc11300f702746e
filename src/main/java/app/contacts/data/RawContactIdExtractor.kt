/*
 * Returns the id in the first batch result whose URI starts with the RawContacts content URI, read
 * from its last path segment: ".../raw_contacts/42" gives 42; otherwise null.
 */
package app.contacts.data

import android.content.ContentProviderResult
import android.provider.ContactsContract

internal class RawContactIdExtractor {

    companion object {
        fun extractRawContactId(results: Array<out ContentProviderResult>): Long? {
            return results.firstOrNull { result ->
                result.uri?.toString()?.startsWith(ContactsContract.RawContacts.CONTENT_URI.toString()) == true
            }?.let { rawContactResult ->
                rawContactResult.uri.pathSegments?.last()?.toLong()
            }
        }
    }
}
