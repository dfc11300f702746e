/*
 * Reads contacts from the Android contacts provider and turns cursor rows into Contact model
 * objects. Every loader goes through query, which builds a "column=?" selection joined by AND or
 * OR and always sorts by display name, ignoring case. getContact reads the base contact row with
 * readContact, then runs the load* methods in a fixed order; each fills one part of the same
 * Contact, and dedupePhones then tidies the phone numbers. List methods such as getContacts and
 * getFavoriteContacts combine base contact rows with raw contact references filtered by account,
 * while findContactsByPhone scans every phone row and loads full contacts for the matches. Each
 * method acquires its own ContentProviderClient and frees it in a finally block.
 */
package com.briledor.android.modules.contacts.workers

import android.content.ContentProviderClient
import android.content.Context
import android.database.Cursor
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal
import android.provider.ContactsContract.Contacts
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts
import app.util.AndroidUtils
import app.util.LoggingUtils
import f.e.a.b.n.ui.toUri
import app.contacts.data.ContactsAccountManager
import app.contacts.filter.AccountTypeMapper
import app.contact.model.AccountAction
import app.contact.model.Address
import app.contact.model.Contact
import app.contact.model.ContactAccount
import app.contact.model.ContactName
import app.contact.model.Email
import app.contact.model.Note
import app.contact.model.Phone
import app.contact.model.Photo

/**
 * Holds only nested types and a companion, so callers use the companion's functions and need no
 * instance of this class.
 */
class ContactsGetWorker {

    /**
     * Chooses the connector that query puts between generated "column=?" terms; it is ignored when
     * an explicit selection string is given.
     */
    enum class SelectionType { AND, OR }

    /**
     * Thrown by getContact when the contacts query returns no cursor, or a cursor with no row, for
     * the requested id.
     */
    class ContactNotFoundException : Exception()

    /**
     * The functions share no state beyond CONTACT_COLUMNS; each acquires and frees its own
     * provider client, so no open cursor or client passes from one call to another.
     */
    companion object ContactQueries {

        /**
         * Projection for rows of the aggregated contacts table. readContact looks up its columns
         * in this set by name, and getColumnIndex returns -1 for any column missing from the
         * projection.
         */
        private val CONTACT_COLUMNS = arrayOf(
            Contacts._ID,
            Contacts.STARRED,
            Contacts.DISPLAY_NAME,
            Contacts.DISPLAY_NAME_ALTERNATIVE,
            Contacts.LOOKUP_KEY,
            Contacts.PHOTO_ID,
            Contacts.PHOTO_THUMBNAIL_URI,
            Contacts.PHOTO_URI,
            Contacts.IN_VISIBLE_GROUP
        )

        /**
         * Builds the WHERE clause and runs the query. An explicit selection wins; otherwise each
         * selectionColumns entry becomes "name=?", joined by selectionType, and selectionArgs must
         * then hold one value per column in the same order. For example, columns [contact_id,
         * mimetype] with AND give "contact_id=? AND mimetype=?". The sort order is always
         * Contacts.DISPLAY_NAME with COLLATE NOCASE.
         */
        @Suppress("SameParameterValue")
        fun query(
            client: ContentProviderClient,
            uri: Uri,
            projection: Array<String>? = null,
            selectionColumns: Array<String>? = null,
            selection: String? = null,
            selectionArgs: Array<String>? = null,
            selectionType: SelectionType = SelectionType.AND
        ): Cursor? {
            var selectionString = ""

            if (selection != null) {
                selectionString = selection
            } else if (selectionColumns != null) {
                selectionColumns.forEachIndexed { index, columnName ->
                    selectionString += columnName + "=?"
                    // The connector goes only between terms, so a single column such as [starred]
                    // yields "starred=?" with no trailing AND or OR.
                    if (index < selectionColumns.size - 1) {
                        selectionString += when(selectionType) {
                            SelectionType.AND -> " AND "
                            SelectionType.OR -> " OR "
                        }
                    }
                }
            }

            LoggingUtils.logDebug("Gelog", "ContactsWorker2 - createCursor: selection=>$selectionString< args=>$selectionArgs<")

            return client.query(
                uri,
                projection,
                selectionString,
                selectionArgs,
                Contacts.DISPLAY_NAME + " COLLATE NOCASE"
            )
        }

        /**
         * Collects one AccountAction for each data row of the contact that has a mimetype, account
         * name, account type and a DATA3 or DATA4 value. No projection is passed, so every Data
         * column comes back and is read by name below. The action's URI points at the individual
         * data row, built from its _ID, and its type comes from
         * AccountTypeMapper.resolveActionType given the account type and mimetype.
         */
        fun loadAccountActions(context: Context, contactId: Long, contact: Contact) {

            // lookup account types and names for this contact
            val cpc = context.contentResolver.acquireContentProviderClient(RawContacts.CONTENT_URI)!!
            try {
                val accountsCursor = query(
                    client = cpc,
                    uri = Data.CONTENT_URI,
                    selectionArgs = arrayOf("${contactId}"),
                    selectionColumns = arrayOf(Data.CONTACT_ID)
                )

                // The do/while loop after moveToFirst needs at least one row, which is why the
                // count is checked first; a null or empty cursor leaves contact.accountActions
                // unchanged.
                if (accountsCursor != null && accountsCursor.count > 0) {
                    accountsCursor.moveToFirst()

                    do {
                        val dataId = accountsCursor.getString(accountsCursor.getColumnIndex(Data._ID))
                        val accountName = accountsCursor.getString(accountsCursor.getColumnIndex(RawContacts.ACCOUNT_NAME))
                        val accountType = accountsCursor.getString(accountsCursor.getColumnIndex(RawContacts.ACCOUNT_TYPE))
                        val accountTypeAndDataSet = accountsCursor.getString(accountsCursor.getColumnIndex(Data.ACCOUNT_TYPE_AND_DATA_SET))
                        val mimetype = accountsCursor.getString(accountsCursor.getColumnIndex(ContactsContract.Data.MIMETYPE))
                        val data3 = accountsCursor.getString(accountsCursor.getColumnIndex(ContactsContract.Data.DATA3))
                        val data4 = accountsCursor.getString(accountsCursor.getColumnIndex(ContactsContract.Data.DATA4))

                        // Rows missing any of these values, or with both DATA3 and DATA4 null, are
                        // skipped rather than added with placeholders.
                        if (mimetype != null && accountName != null && accountType != null && (data3 != null || data4 != null)) {
                            val uri = Uri.parse("content://com.android.contacts/data/$dataId")
                            val actionType = AccountTypeMapper.resolveActionType(accountType, mimetype)
                            val action = AccountAction(mimetype, accountName, accountType, uri, actionType, accountTypeAndDataSet, data3, data4)

                            LoggingUtils.logDebug("ContactsWorker3", "attachAccounts: ADD $action")

                            contact.accountActions.add(action)
                        }
                    } while (accountsCursor.moveToNext())

                    accountsCursor.close()
                }
            } finally {
                // Frees the client whether or not the query threw. It uses close when
                // AndroidUtils.isNougatOrLater() is true and release otherwise; every method below
                // ends the same way.
                if (AndroidUtils.isNougatOrLater()) cpc.close() else cpc.release()
            }
        }

        /**
         * Appends every non-empty email address of the contact, taken from Data rows whose
         * contact_id and mimetype both match, in the order of query's display-name sort.
         */
        fun loadEmails(context: Context, contactId: Long, contact: Contact) {
            val cpc = context.contentResolver.acquireContentProviderClient(Data.CONTENT_URI)!!
            try {
                val emailCursor = query(
                    client = cpc,
                    uri = Data.CONTENT_URI,
                    projection = arrayOf(
                        ContactsContract.CommonDataKinds.Email._ID,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                        Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Email.ADDRESS
                    ),
                    selectionArgs = arrayOf("${contactId}", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE),
                    selectionColumns = arrayOf(ContactsContract.CommonDataKinds.Email.CONTACT_ID, Data.MIMETYPE)
                )

                if (emailCursor != null && emailCursor.count > 0) {

                    emailCursor.moveToFirst()

                    do {
                        val id = emailCursor.getLong(emailCursor.getColumnIndex(Contacts._ID))
                        val email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS))

                        if (email != null && email.isNotEmpty()) {
                            // The third argument is the list size before the append, so addresses
                            // get positions 0, 1, 2 in the order read; a skipped empty address
                            // takes no position.
                            contact.emails += Email(id, email, contact.emails.size)
                        }
                    } while (emailCursor.moveToNext())

                    emailCursor.close()
                }
            } finally {
                if (AndroidUtils.isNougatOrLater()) cpc.close() else cpc.release()
            }
        }

        /**
         * Reads the note rows of the contact. contact.note is overwritten on each non-blank row,
         * so with several notes the last one read is kept, and blank or absent notes leave any
         * earlier value in place.
         */
        fun loadNotes(context: Context, contactId: Long, contact: Contact) {
            val cpc = context.contentResolver.acquireContentProviderClient(Data.CONTENT_URI)!!
            try {
                val cur = query(
                    client = cpc,
                    uri = Data.CONTENT_URI,
                    projection = arrayOf(
                        ContactsContract.CommonDataKinds.Note._ID,
                        ContactsContract.CommonDataKinds.Note.CONTACT_ID,
                        Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Note.NOTE
                    ),
                    selectionArgs = arrayOf("${contactId}", ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE),
                    selectionColumns = arrayOf(ContactsContract.CommonDataKinds.Note.CONTACT_ID, Data.MIMETYPE)
                )

                if (cur != null && cur.count > 0) {
                    cur.moveToFirst()

                    do {
                        // Contacts._ID and the note's _ID are both the "_id" column, so this reads
                        // the id of the note's data row.
                        val id = cur.getLong(cur.getColumnIndex(Contacts._ID))
                        val note = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE))

                        if (note != null && note.isNotBlank()) {
                            contact.note = Note(id, note)
                        }
                    } while (cur.moveToNext())

                    cur.close()
                }
            } finally {
                if (AndroidUtils.isNougatOrLater()) cpc.close() else cpc.release()
            }
        }

        /**
         * Appends each non-empty phone number of the contact with its normalized form and the raw
         * contact's account, numbering positions the same way loadEmails does. Duplicates are kept
         * here; getContact removes them afterwards with dedupePhones.
         */
        fun loadPhones(context: Context, contactId: Long, contact: Contact) {
            val cpc = context.contentResolver.acquireContentProviderClient(Data.CONTENT_URI)!!
            try {
                val phoneCursor = query(
                    client = cpc,
                    uri = Data.CONTENT_URI,
                    projection = arrayOf(
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone._ID,
                        Data.MIMETYPE,
                        RawContacts.ACCOUNT_TYPE,
                        RawContacts.ACCOUNT_NAME,
                        ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER,
                        ContactsContract.CommonDataKinds.Phone.NUMBER
                    ),
                    selectionArgs =arrayOf("${contactId}", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE),
                    selectionColumns = arrayOf(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, Data.MIMETYPE)
                )

                if (phoneCursor != null && phoneCursor.count > 0) {
                    phoneCursor.moveToFirst()

                    do {
                        val id = phoneCursor.getLong(phoneCursor.getColumnIndex(Contacts._ID))
                        // A row with no account type gets the literal type "NULL" instead of null.
                        // Every phone account here is built with true as its third argument, as in
                        // getPhoneRows.
                        val accountType = phoneCursor.getString(phoneCursor.getColumnIndex(RawContacts.ACCOUNT_TYPE)) ?: "NULL"
                        val accountName = phoneCursor.getString(phoneCursor.getColumnIndex(RawContacts.ACCOUNT_NAME))
                        val account = ContactAccount(accountType, accountName, true)
                        val phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                        val normalizedPhoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER))

                        if (phoneNumber != null && phoneNumber.isNotEmpty()) {
                            contact.phones += Phone(id, phoneNumber, normalizedPhoneNumber, account, contact.phones.size)
                        }
                    } while (phoneCursor.moveToNext())

                    phoneCursor.close()
                }
            } finally {
                if (AndroidUtils.isNougatOrLater()) cpc.close() else cpc.release()
            }
        }


        /**
         * Loads the photo row (URIs and image data) for the given Contact and stores it in the Contact object.
         *
         * @param contact   A [Contact] entity.
         */
        fun loadPhoto(context: Context, contactId: Long, contact: Contact) {
            val cpc = context.contentResolver.acquireContentProviderClient(Data.CONTENT_URI)!!
            try {
                val photoCursor = query(
                    client = cpc,
                    uri = Data.CONTENT_URI,
                    projection = arrayOf(
                        StructuredName.CONTACT_ID,
                        Data.MIMETYPE,
                        Data._ID,
                        Contacts.PHOTO_THUMBNAIL_URI,
                        ContactsContract.CommonDataKinds.Photo.PHOTO_URI,
                        Data.DATA15
                    ),
                    selectionArgs = arrayOf(contactId.toString(), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE),
                    selectionColumns = arrayOf(StructuredName.CONTACT_ID, Data.MIMETYPE)
                )

                // Only the first photo row is read. The bitmap is decoded from the blob in
                // Photo.PHOTO, which is the DATA15 column requested above. decodeByteArray returns
                // null for bytes it cannot decode, so the bitmap may be null even when bytes
                // exist. The new Photo replaces any photo that readContact set.
                if (photoCursor != null && photoCursor.count > 0) {
                    photoCursor.moveToFirst()

                    val id = photoCursor.getLong(photoCursor.getColumnIndex(StructuredName._ID))
                    // A missing URI column stays null through the safe call instead of being
                    // converted.
                    val uri = photoCursor.getString(photoCursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_URI))?.toUri()
                    val thumbUri = photoCursor.getString(photoCursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_THUMBNAIL_URI))?.toUri()
                    val photoBytes = photoCursor.getBlob(photoCursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO))
                    val bitmap = if (photoBytes != null) BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.size) else null
                    contact.photo = Photo(id, uri, thumbUri, bitmap)
                    photoCursor.close()
                }
            } finally {
                if (AndroidUtils.isNougatOrLater()) cpc.close() else cpc.release()
            }
        }

        /**
         * Adds one RawContactReference for each raw contact belonging to the contact, recording
         * its account and whether ContactsAccountManager reports that account type as read-only.
         */
        fun loadRawContactAccounts(context: Context, contactId: Long, contact: Contact) {

            // lookup account types and names for this contact
            val cpc = context.contentResolver.acquireContentProviderClient(RawContacts.CONTENT_URI)!!
            try {
                val accountsCursor = query(
                    client = cpc,
                    uri = RawContacts.CONTENT_URI,
                    projection = arrayOf(
                        RawContacts._ID,
                        RawContacts.ACCOUNT_TYPE,
                        RawContacts.ACCOUNT_NAME
                    ),
                    selectionArgs = arrayOf(contactId.toString()),
                    selectionColumns = arrayOf(RawContacts.CONTACT_ID)
                )

                if (accountsCursor != null && accountsCursor.count > 0) {
                    accountsCursor.moveToFirst()

                    do {
                        val id = accountsCursor.getLong(accountsCursor.getColumnIndex(RawContacts._ID))
                        val accountType = accountsCursor.getString(accountsCursor.getColumnIndex(RawContacts.ACCOUNT_TYPE))
                        val accountName = accountsCursor.getString(accountsCursor.getColumnIndex(RawContacts.ACCOUNT_NAME))
                        // isAccountReadOnly may return null. Such a row, like one missing a type or
                        // name, falls back to a null account marked false.
                        val readOnly = if (accountType != null) { ContactsAccountManager.isAccountReadOnly(context, accountType) } else { false }

                        if (accountType != null && accountName != null && readOnly != null) {
                            contact.rawContactReferences += Contact.RawContactReference(id, contactId, ContactAccount(accountType, accountName, readOnly))
                        } else {
                            contact.rawContactReferences += Contact.RawContactReference(id, contactId, ContactAccount.createNull(false))
                        }
                    } while (accountsCursor.moveToNext())

                    accountsCursor.close()
                }
            } finally {
                if (AndroidUtils.isNougatOrLater()) cpc.close() else cpc.release()
            }
        }

        /**
         * Reads the first structured-name row and sets the given and family names on
         * contact.names. When names already exists, as it does after readContact, copy keeps its
         * display names and swaps the placeholder id -1 for the row's id; otherwise a new
         * ContactName starts with only that id. With no row, contact.names is left as it was.
         */
        fun loadName(context: Context, contactId: Long, contact: Contact) {
            // lookup the structured name for this contact
            val cpc = context.contentResolver.acquireContentProviderClient(Data.CONTENT_URI)!!
            try {
                val nameCursor = query(
                    client = cpc,
                    uri = Data.CONTENT_URI,
                    projection = arrayOf(
                        StructuredName.CONTACT_ID,
                        StructuredName._ID,
                        Data.MIMETYPE,
                        StructuredName.FAMILY_NAME,
                        StructuredName.GIVEN_NAME
                    ),
                    selectionArgs = arrayOf("${contactId}", StructuredName.CONTENT_ITEM_TYPE),
                    selectionColumns = arrayOf(StructuredName.CONTACT_ID, Data.MIMETYPE)
                )

                if (nameCursor != null && nameCursor.count > 0) {
                    nameCursor.moveToFirst()
                    val name = contact.names?.copy(nameId = nameCursor.getLong(nameCursor.getColumnIndex(StructuredName._ID))) ?: ContactName(nameCursor.getLong(nameCursor.getColumnIndex(StructuredName._ID)))
                    name.firstName = nameCursor.getString(nameCursor.getColumnIndex(StructuredName.GIVEN_NAME))
                    name.lastName = nameCursor.getString(nameCursor.getColumnIndex(StructuredName.FAMILY_NAME))
                    contact.names = name
                    nameCursor.close()
                }
            } finally {
                if (AndroidUtils.isNougatOrLater()) cpc.close() else cpc.release()
            }
        }

        /**
         * Takes only the first postal row in sort order and stores its formatted address, so a
         * contact with several addresses keeps just that one; the text itself may be null.
         */
        fun loadAddresses(context: Context, contactId: Long, contact: Contact) {
            // lookup the postal address for this contact
            val cpc = context.contentResolver.acquireContentProviderClient(Data.CONTENT_URI)!!
            try {
                val addressCursor = query(
                    client = cpc,
                    uri = Data.CONTENT_URI,
                    projection = arrayOf(
                        StructuredName.CONTACT_ID,
                        StructuredName._ID,
                        Data.MIMETYPE,
                        StructuredPostal.FORMATTED_ADDRESS
                    ),
                    selectionArgs = arrayOf("${contactId}", StructuredPostal.CONTENT_ITEM_TYPE),
                    selectionColumns = arrayOf(StructuredName.CONTACT_ID, Data.MIMETYPE)
                )

                if (addressCursor != null && addressCursor.count > 0) {
                    addressCursor.moveToFirst()
                    // StructuredName._ID is the shared "_id" column, so this is the id of the
                    // postal data row.
                    val id = addressCursor.getLong(addressCursor.getColumnIndex(StructuredName._ID))
                    val address = addressCursor.getString(addressCursor.getColumnIndex(StructuredPostal.FORMATTED_ADDRESS))
                    contact.address = Address(id, address)
                    addressCursor.close()
                }
            } finally {
                if (AndroidUtils.isNougatOrLater()) cpc.close() else cpc.release()
            }
        }

        /**
         * Removes only the space character; tabs and other separators stay, and a null input
         * returns null.
         */
        fun String?.stripSpaces() = this?.replace(" ", "")

        /**
         * Builds a Contact from the cursor's current row without moving the cursor. The cursor
         * must be projected with CONTACT_COLUMNS. The starred and in-visible-group flags are true
         * only when the stored value is 1. The name carries the display names with id -1 until
         * loadName supplies the data row id.
         */
        fun readContact(cursor: Cursor): Contact {
            val id = cursor.getLong(cursor.getColumnIndex(Contacts._ID))
            val lookupKey = cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY))
            val displayName = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME))
            val displayNameAlt = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME_ALTERNATIVE))
            val starred = cursor.getInt(cursor.getColumnIndex(Contacts.STARRED)) == 1
            val inVisibleGroup = cursor.getInt(cursor.getColumnIndex(Contacts.IN_VISIBLE_GROUP)) == 1

            val contact = Contact(id, lookupKey, ContactName(-1L, displayNamePrimary = displayName, displayNameAlternative = displayNameAlt), starred, inVisibleGroup = inVisibleGroup)
            val thumbnailUri = cursor.getString(cursor.getColumnIndex(Contacts.PHOTO_THUMBNAIL_URI))
            val photoUri = cursor.getString(cursor.getColumnIndex(Contacts.PHOTO_URI))

            // A Photo with the placeholder id -1 is created only when the row has a thumbnail or a
            // full-size URI; with neither, contact.photo stays unset.
            if (thumbnailUri != null || photoUri != null) {
                contact.photo = Photo(-1L)

                if (photoUri != null) {
                    contact.photo?.thumbnailUri = Uri.parse(photoUri)
                }

                if (thumbnailUri != null) {
                    contact.photo?.thumbnailUri = Uri.parse(thumbnailUri)
                }
            }
            return contact
        }

        /**
         * Strips spaces from each phone's number in place, then keeps the first phone for each
         * resulting number. For example, "+1 555 0100" followed by "+15550100" both become
         * "+15550100", and only the first survives, with its own id and account. toList gives a
         * new list but holds the same Phone objects, so the stripped numbers stay on those
         * objects. Each membership check scans distinctPhones, so the work grows with the square
         * of the phone count.
         */
        fun dedupePhones(contact: Contact) {
            val dedupeList = contact.phones.toList()
            dedupeList.forEach {
                it.number = it.number.replace(" ", "").trim()
            }
            // keep the first phone of each number
            val distinctPhones = ArrayList<Phone>()
            dedupeList.forEach { phone ->
                if (distinctPhones.find { it.number == phone.number } == null) {
                    distinctPhones.add(phone)
                }
            }
            contact.phones = distinctPhones
        }

        /**
         * Returns a lightweight Contact for every row of the aggregated contacts table, ordered by
         * display name, with only the fields readContact fills; no per-contact detail query runs.
         */
        fun getAllContacts(context: Context): ArrayList<Contact> {
            val cpc = context.contentResolver.acquireContentProviderClient(Contacts.CONTENT_URI)!!
            val contacts = ArrayList<Contact>()

            try {
                val cursor = query(
                    client = cpc,
                    uri = Contacts.CONTENT_URI,
                    projection = CONTACT_COLUMNS
                )

                if (cursor != null && cursor.count > 0) {
                    cursor.moveToFirst()
                    do {
                        val contact = readContact(cursor)
                        contacts.add(contact)
                    } while (cursor.moveToNext())
                    cursor.close()
                }
            } finally {
                if (AndroidUtils.isNougatOrLater()) cpc.close() else cpc.release()
            }
            return contacts
        }

        /**
         * Works like getAllContacts, but the SQL keeps only rows where starred is 1.
         */
        fun getStarredContacts(context: Context): ArrayList<Contact> {
            val cpc = context.contentResolver.acquireContentProviderClient(Contacts.CONTENT_URI)!!
            val contacts = ArrayList<Contact>()

            try {
                val cursor = query(
                    client = cpc,
                    uri = Contacts.CONTENT_URI,
                    projection = CONTACT_COLUMNS,
                    selectionColumns = arrayOf(Contacts.STARRED),
                    selectionArgs = arrayOf("1")
                )

                if (cursor != null && cursor.count > 0) {
                    cursor.moveToFirst()
                    do {
                        val contact = readContact(cursor)
                        contacts.add(contact)
                    } while (cursor.moveToNext())
                    cursor.close()
                }
            } finally {
                if (AndroidUtils.isNougatOrLater()) cpc.close() else cpc.release()
            }
            return contacts
        }

        /**
         * Returns raw contact references whose account matches contactAccounts. An empty list, a
         * null account or an entry of type "all_contacts" queries every raw contact; otherwise the
         * selection ORs together one group per account. For accounts (typeA, nameA) and (typeB, no
         * name) it becomes "(account_type=? AND account_name=?) OR (account_type=?)" with args
         * [typeA, nameA, typeB].
         */
        fun getRawContactReferences(context: Context, contactAccounts: List<ContactAccount>): ArrayList<Contact.RawContactReference> {
            val cpc = context.contentResolver.acquireContentProviderClient(RawContacts.CONTENT_URI)!!

            val contactRawContactReferences = ArrayList<Contact.RawContactReference>()
            try {
                val accountsCursor: Cursor?
                val all = contactAccounts.isEmpty() || contactAccounts.any { it.isNullAccount() } || contactAccounts.any { it.type == "all_contacts" }
                var selection = ""
                val selectionArgs = mutableListOf<String>()

                if (!all) {
                    contactAccounts.forEach {
                        selection += ("(" + RawContacts.ACCOUNT_TYPE + "=?")
                        if (it.name != null) {
                            selection += (" AND " + RawContacts.ACCOUNT_NAME + "=?")
                        }
                        selection += ")"
                        selectionArgs += it.type

                        if (it.name != null) {
                            selectionArgs += it.name!!
                        }
                        selection += " OR "
                    }

                    // drop the trailing " OR "
                    if (selection.length > 4) {
                        selection = selection.removeRange(selection.length - 4, selection.length)
                    }
                }

                LoggingUtils.logDebug("ContactsGetWorker", "getAllRawContactReferences: selection=$selection")
                LoggingUtils.logDebug("ContactsGetWorker", "getAllRawContactReferences: selectionArgs=$selectionArgs")

                // No projection is passed, so all RawContacts columns come back, and _ID,
                // CONTACT_ID, ACCOUNT_NAME and ACCOUNT_TYPE are read by name.
                accountsCursor = query(
                    client = cpc,
                    uri = RawContacts.CONTENT_URI,
                    selection = if (all) { null } else { selection },
                    selectionArgs = if (all) null else selectionArgs.toTypedArray()
                )

                if (accountsCursor != null && !accountsCursor.isClosed && accountsCursor.count > 0) {
                    accountsCursor.moveToFirst()
                    do {
                        val id = accountsCursor.getLong(accountsCursor.getColumnIndex(RawContacts._ID))
                        val contactId = accountsCursor.getLong(accountsCursor.getColumnIndex(RawContacts.CONTACT_ID))
                        val accountName = accountsCursor.getString(accountsCursor.getColumnIndex(RawContacts.ACCOUNT_NAME))
                        val accountType = accountsCursor.getString(accountsCursor.getColumnIndex(RawContacts.ACCOUNT_TYPE))
                        // Each row is checked again in code, since the "all" query returns every
                        // row. An empty filter or an "all_contacts" entry accepts any row. A row
                        // with no account type passes only if some entry is a null account. A
                        // typed row needs an entry with the same type and an equal name, where
                        // null equals null. Accepted rows with no type get
                        // ContactAccount.createNull(true).
                        var accepted = contactAccounts.isEmpty()
                        if (!accepted) { accepted = contactAccounts.any { it.type == "all_contacts" } }
                        if (!accepted && accountType == null) { accepted = contactAccounts.any { it.isNullAccount() } }
                        if (!accepted && accountType != null) { accepted = contactAccounts.any { it.type == accountType && it.name == accountName } }
                        if (accepted) { contactRawContactReferences.add(Contact.RawContactReference(id, contactId, if (accountType == null) { ContactAccount.createNull(true) } else { ContactAccount(accountType, accountName, true) })) }
                    } while (accountsCursor.moveToNext())

                    accountsCursor.close()
                }
            } finally {
                if (AndroidUtils.isNougatOrLater()) cpc.close() else cpc.release()
            }

            return contactRawContactReferences
        }

        /**
         * Loads one fully populated contact or throws ContactNotFoundException. The base row is
         * read first because readContact creates the Contact that the loaders fill. loadName must
         * run after it to keep the display names, and dedupePhones must follow loadPhones. Each
         * loader opens its own client, so this one serves only the first query but stays held
         * until every loader finishes.
         */
        fun getContact(context: Context, contactId: Long): Contact {
            val cpc = context.contentResolver.acquireContentProviderClient(Contacts.CONTENT_URI)!!

            val contact: Contact
            try {
                val contactsCursor = query(
                    client = cpc,
                    uri = Contacts.CONTENT_URI,
                    projection = CONTACT_COLUMNS,
                    selectionArgs = arrayOf("${contactId}"),
                    selectionColumns = arrayOf(Contacts._ID)
                )

                // A null cursor and an empty one both count as not found; the finally block still
                // frees the client when this throws.
                if (contactsCursor == null || contactsCursor.count <= 0) {
                    throw ContactNotFoundException()
                }

                contactsCursor.moveToFirst()
                contact = readContact(contactsCursor)
                contactsCursor.close()
                LoggingUtils.logDebug("ContactsWorker3", "getContact: id=${contact.id} contactId=$contactId")
                loadAccountActions(context, contactId, contact)
                loadEmails(context, contactId, contact)
                loadPhones(context, contactId, contact)
                loadName(context, contactId, contact)
                loadAddresses(context, contactId, contact)
                loadNotes(context, contactId, contact)
                loadPhoto(context, contactId, contact)
                loadRawContactAccounts(context, contactId, contact)
                dedupePhones(contact)

                LoggingUtils.logDebug("ContactsWorker3", "getContact: returned=$contact")
            } finally {
                if (AndroidUtils.isNougatOrLater()) cpc.close() else cpc.release()
            }

            return contact
        }

        /**
         * Keeps only device contacts that own at least one raw contact accepted by
         * getRawContactReferences, and attaches those references to each kept contact. A contact
         * with raw contacts in two selected accounts gets both references. Every contact is
         * compared with every reference, so the cost grows with their product. Order follows
         * getAllContacts, by display name.
         */
        fun getContacts(context: Context, contactAccounts: List<ContactAccount>): List<Contact> {
            LoggingUtils.logDebug("ContactsGetWorker", "getContacts: contactAccounts=$contactAccounts")

            val deviceContacts = getAllContacts(context)
            val rawContactReferences = getRawContactReferences(context, contactAccounts)
            val matchingContacts = mutableListOf<Contact>()

            deviceContacts.forEach { contact ->
                val tempContactRawContactRefs = mutableListOf<Contact.RawContactReference>()

                rawContactReferences.forEach { rawContactReference ->
                    if (rawContactReference.contactId == contact.id) { tempContactRawContactRefs += rawContactReference }
                }

                if (tempContactRawContactRefs.isNotEmpty()) {
                    contact.rawContactReferences += tempContactRawContactRefs
                    matchingContacts += contact
                }
            }

            return matchingContacts
        }

        /**
         * Finds contacts whose phone number equals the search term after spaces are removed,
         * checking both the stored and the normalized number. For example, a search for "555 0100"
         * matches a row stored as "5550100". Each matching row triggers a full getContact load,
         * and a contact equal by Contact.equals to one already found is not added twice. A null
         * normalized number never matches, since the search term is not null.
         */
        fun findContactsByPhone(context: Context, phone: String): List<Contact> {
            val contacts = mutableListOf<Contact>()
            val rows = getPhoneRows(context)
            val strippedSearchTerm = phone.stripSpaces()

            rows.forEach { phoneRow ->

                val strippedPhone = phoneRow.number.stripSpaces()
                val strippedNormalizedPhone = phoneRow.normalizedNumber.stripSpaces()

                if (strippedPhone.equals(
                        strippedSearchTerm,
                        ignoreCase = true
                    ) || strippedNormalizedPhone.equals(
                        strippedSearchTerm,
                        ignoreCase = true
                    )
                ) {
                    // getPhoneRows always passes the row's contactId, so the non-null assertion
                    // holds for rows that come from it.
                    val contact = getContact(context, phoneRow.contactId!!)

                    if (!contacts.contains(contact)) {
                        contacts.add(contact)
                    }
                }
            }
            return contacts
        }

        /**
         * Keeps starred contacts that are in a visible group and in one of the accounts.
         */
        fun getFavoriteContacts(context: Context, contactAccounts: List<ContactAccount>): List<Contact> {
            val starredContacts = getStarredContacts(context)
            val contacts = mutableListOf<Contact>()
            // Collapsing the references to a set of contact ids makes each membership test a hash
            // lookup, and a starred contact found in several selected accounts is still kept once.
            val accountContactIds = getRawContactReferences(context, contactAccounts).map { it.contactId }.toSet()

            starredContacts.forEach {
                if (it.inVisibleGroup == true && it.id in accountContactIds) {
                    contacts += it
                }
            }

            return contacts
        }

        /**
         * Returns one Phone for each non-empty number across all contacts, read from
         * phone-mimetype data rows whose has_phone_number is 1. NUMBER and NORMALIZED_NUMBER are
         * the DATA1 and DATA4 columns in the projection. Unlike loadPhones, no positions are set
         * here, and each row carries its contactId.
         */
        fun getPhoneRows(context: Context): List<Phone> {
            val rows = mutableListOf<Phone>()
            val cpc = context.contentResolver.acquireContentProviderClient(Data.CONTENT_URI)!!
            try {
                val cursor = query(
                    client = cpc,
                    uri = Data.CONTENT_URI,
                    projection = arrayOf(
                        Data._ID,
                        Data.CONTACT_ID,
                        Data.MIMETYPE,
                        Data.HAS_PHONE_NUMBER,
                        Data.DATA1,
                        Data.DATA4,
                        RawContacts.ACCOUNT_TYPE,
                        RawContacts.ACCOUNT_NAME
                    ),
                    selectionArgs = arrayOf("1", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE),
                    selectionColumns = arrayOf(Data.HAS_PHONE_NUMBER, Data.MIMETYPE)
                )

                if (cursor != null && cursor.count > 0) {
                    cursor.moveToFirst()
                    do {
                        val contactId = cursor.getLong(cursor.getColumnIndex(Data.CONTACT_ID))
                        val id = cursor.getLong(cursor.getColumnIndex(Data._ID))


                        // The same "NULL" fallback for a missing account type as in loadPhones, so
                        // these accounts compare alike.
                        val accountType = cursor.getString(cursor.getColumnIndex(RawContacts.ACCOUNT_TYPE)) ?: "NULL"
                        val accountName = cursor.getString(cursor.getColumnIndex(RawContacts.ACCOUNT_NAME))
                        val account = ContactAccount(accountType, accountName, true)
                        val number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                        val normalizedNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER))

                        if (number != null && number.isNotEmpty()) {
                            rows.add(Phone(id, number, normalizedNumber, account, contactId = contactId))
                        }
                    } while (cursor.moveToNext())
                    cursor.close()
                }
            } finally {
                if (AndroidUtils.isNougatOrLater()) cpc.close() else cpc.release()
            }

            return rows
        }
    }
}
